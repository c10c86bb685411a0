/*
 * Returns true with the given percent probability: nextInt(100) yields 0..99, so 0 is never true,
 * 100 is always true, and values outside 0..100 return false.
 */
package fast.junk.cleaner.log;

import java.util.Random;

public class ChanceUtils {
    public static boolean rollChance(int percentage){
        if (percentage<0||percentage>100){
            return false;
        }
        Random rand = new Random();
        int randomVal = rand.nextInt(100);
       return randomVal<percentage;
    }
}
