/*
 * Holds a lazily created shared instance that wraps two language detectors with the same n-gram
 * settings. One detector uses every built-in profile. The other uses only the five locales in
 * mainLanguages. detect and detectMain each turn the text into a text object through the
 * large-text factory. Each returns the language code of the best guess, or null when no language
 * reaches the detector's probability threshold.
 */
package net.alromex.database.textSearch;

import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfile;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import com.optimaize.langdetect.text.TextObject;
import com.optimaize.langdetect.text.TextObjectFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LanguageDetect 
{
    private LanguageDetector fullLanguageDetector;
    private LanguageDetector limitedLanguageDetector;
    private TextObjectFactory textObjectFactory;
    private static LanguageDetect detector;    

    /**
     * Filled by the static block at class load, before the constructor reads it through
     * readMainLanguages.
     */
    private static final List<LdLocale> mainLanguages = new ArrayList<>();
    static
    {
        mainLanguages.add(LdLocale.fromString("en"));
        mainLanguages.add(LdLocale.fromString("ja"));
        mainLanguages.add(LdLocale.fromString("ko"));
        mainLanguages.add(LdLocale.fromString("zh-CN"));
        mainLanguages.add(LdLocale.fromString("zh-TW"));
    }

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static LanguageDetect getLanguageDetect()
    {
        if (detector == null)
        {
            detector = new LanguageDetect();
        }
        return detector;
    }
    
    /**
     * Loads one built-in profile per entry of mainLanguages, in list order. An IOException from
     * any profile ends the load.
     */
    public List<LanguageProfile> readMainLanguages() throws IOException
    {
        LanguageProfileReader reader = new LanguageProfileReader();
        List<LanguageProfile> loaded = new ArrayList<>();
        for (LdLocale locale : mainLanguages)
        {
            loaded.add(reader.readBuiltIn(locale));
        }
        return loaded;
    }
    
    /**
     * Builds the full detector first and then the limited one. An IOException from either load is
     * caught and discarded.
     */
    private LanguageDetect()
    {
        try 
        {
            //load all languages:
            fullLanguageDetector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn())
                    .shortTextAlgorithm(1)
                    .prefixFactor(1.5)
                    .suffixFactor(2.0)
                    .probabilityThreshold(0.25)
                    .build();
            //language detector limited to the most common main languages
            //TODO: load from config
            limitedLanguageDetector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(readMainLanguages())
                    .shortTextAlgorithm(1)
                    .prefixFactor(1.5)
                    .suffixFactor(2.0)
                    .probabilityThreshold(0.25)
                    .build();
            //create a text object factory
            textObjectFactory = CommonTextObjectFactories.forDetectingOnLargeText();
        }
        catch (IOException e)
        {
            
        }
    }

    public String detect(String txt)
    {
        TextObject textObject = textObjectFactory.forText(txt);
        Optional<LdLocale> lang = fullLanguageDetector.detect(textObject);
        // getLanguage keeps only the language part, so text detected as zh-CN or zh-TW both yield
        // "zh".
        return lang.isPresent() ? lang.get().getLanguage() : null;
    }

    public String detectMain(String txt)
    {
        TextObject textObject = textObjectFactory.forText(txt);
        // Only the five main profiles are candidates, so text in another language yields one of
        // those codes or null.
        Optional<LdLocale> lang = limitedLanguageDetector.detect(textObject);
        return lang.isPresent() ? lang.get().getLanguage() : null;
    }
}
