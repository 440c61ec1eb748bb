/*
 * Holds opening-book statistics for one position: its hash, a weight, a probability of using a
 * known move, and a count per source type indexed by the FOUND_ constants. Nodes serialize to a
 * compact binary record. readBinary can merge a record into a node already held by a NodeStore and
 * then tells the store of the update.
 */
package net.alromex.engine;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import net.alromex.engine.board.GroupBoard;

/**
 * Book data for a board position, keyed by its minimal rotated hash.
 */
public class BookNode implements Serializable {
   
   public static final int FOUND_TYPES = 4;
   public static final int FOUND_PRO_GOOD = 0;
   public static final int FOUND_PRO_COLLECTION = 1;
   public static final int FOUND_AMATEUR = 2;
   public static final int FOUND_HACTAR = 3;
   public static final int FOUND_UNKNOWN = -1;
   public static final int ROTATIONS = 8;
   
   /** board hash */
   protected final long hash;
   
   /** node weight */
   private double weight;
   
   /** probability to use a known move */
   private double useKnownProb;
   
   /** found counts per found type */
   protected int[] found = new int[FOUND_TYPES];

   public BookNode(long h) {
      this.hash = h;
   }

   public BookNode(GroupBoard b) {
      this.hash = b.getTurnHashRotatedMin();
   }

   /**
    * Found counts per found type
    * @return 
    */
   public int[] getFound() {
      return found;
   }
   
   /**
    * Gets board hash for this node.
    * @return 
    */
   public long getHash() {
      return hash;
   }

   public double getWeight() {
      return weight;
   }

   public void setWeight(double weight) {
      this.weight = weight;
   }

   public double getUseKnownProb() {
      return useKnownProb;
   }

   public void setUseKnownProb(double useKnownProb) {
      this.useKnownProb = useKnownProb;
   }
   
   

   public void writeBinary (DataOutput out) throws IOException {
      // The record holds a format byte of 1, the hash, the weight, the probability, a count byte,
      // then one int per found entry; with four types that is 1+8+8+8+1+16 = 42 bytes.
      out.writeByte(1);
      out.writeLong(hash);
      out.writeDouble(weight);
      out.writeDouble(useKnownProb);
      
      out.writeByte(found.length);
      for (int aFound : found) {
         out.writeInt(aFound);
      }
   }
   
   public static BookNode readBinary (DataInput in, NodeStore store) throws IOException {
      // The format byte is read and ignored.
      in.readByte();
      long h = in.readLong();

      BookNode node = store != null ? store.getNode(h) : null;
      if (node == null) {
         node = new BookNode(h);
      }
      
      node.setWeight(in.readDouble());
      node.setUseKnownProb(in.readDouble());
      
      int len = in.readByte();
      
      // Every stored int is consumed to keep the stream aligned, but only those that fit the array
      // are kept. Entries past the stored count keep their previous values, which for a reused
      // store node are its old counts.
      for (int ct=0;ct<len; ct++) {
         int f = in.readInt();
         if (ct < node.found.length) {
            node.found[ct] = f;
         }
      }
      
      if (store != null) {
         // update store node with the values read
         store.updateNode(node);
      }
      
      return node;
   }
   
   public interface NodeStore {
      BookNode getNode (long hash);
      void addNode(BookNode node);
      boolean updateNode (BookNode node);
   }   
}
