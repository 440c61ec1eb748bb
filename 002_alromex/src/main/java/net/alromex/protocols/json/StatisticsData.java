/*
 * Lombok supplies getters, setters, equals, both constructors and a builder for a statistics
 * message made of a source system, an event name, a timestamp and a map of extra parameters.
 */
package net.alromex.protocols.json;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Singular;

/**
 * Data as sent with statistics messages.
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class StatisticsData {
    private String system;
    private String event;
    private long timestamp;
    @Singular
    private Map<String, Object> params;
}
