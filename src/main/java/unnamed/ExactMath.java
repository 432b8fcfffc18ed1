/*
 * Overflow-checked integer arithmetic, inclusive range checks that throw
 * IllegalFieldValueException, and a null-tolerant equality test, all static and without shared
 * state.
 */
package unnamed;

import org.joda.time.IllegalFieldValueException;

public class ExactMath {

   public static int addExactInt(int first, int second) {
      int sum = first + second;
      // Overflow happened only when both operands share a sign and the sum's sign differs from it;
      // e.g. Integer.MAX_VALUE + 1 wraps to Integer.MIN_VALUE, both XOR tests hold, and it throws.
      if ((first ^ sum) < 0 && (first ^ second) >= 0) {
         throw new ArithmeticException("The calculation caused an overflow: " + first + " + " + second);
      } else {
         return sum;
      }
   }

   public static long multiplyExactLong(long first, long second) {
      // Multiplying by 1 or 0 returns early, which also keeps the division check below from
      // dividing by zero.
      if (second == 1L) {
         return first;
      } else if (first == 1L) {
         return second;
      } else if (first != 0L && second != 0L) {
         long product = first * second;
         // Dividing the product back recovers first unless bits were lost. Long.MIN_VALUE * -1
         // wraps to Long.MIN_VALUE and Long.MIN_VALUE / -1 also gives Long.MIN_VALUE, so the
         // division test passes and the two explicit guards catch that pair.
         if (product / second == first && (first != Long.MIN_VALUE || second != -1L) && (second != Long.MIN_VALUE || first != -1L)) {
            return product;
         } else {
            throw new ArithmeticException("Multiplication overflows a long: " + first + " * " + second);
         }
      } else {
         return 0L;
      }
   }

   public static long addExactLong(long first, long second) {
      long sum = first + second;
      if ((first ^ sum) < 0L && (first ^ second) >= 0L) {
         throw new ArithmeticException("The calculation caused an overflow: " + first + " + " + second);
      } else {
         return sum;
      }
   }

   public static long multiplyExactInt(long value, int multiplier) {
      switch(multiplier) {
      case -1:
         // Negating Long.MIN_VALUE has no positive counterpart, so -1 is handled apart; every
         // other value negates exactly.
         if (value == Long.MIN_VALUE) {
            throw new ArithmeticException("Multiplication overflows a long: " + value + " * " + multiplier);
         }

         return -value;
      case 0:
         return 0L;
      case 1:
         return value;
      default:
         long factor = (long)multiplier;
         long product = value * factor;
         // Here the multiplier is never -1, 0 or 1, so the division check alone detects overflow;
         // e.g. Long.MAX_VALUE * 2 wraps to -2, and -2 / 2 = -1 differs from value, so it throws.
         if (product / factor == value) {
            return product;
         } else {
            throw new ArithmeticException("Multiplication overflows a long: " + value + " * " + multiplier);
         }
      }
   }

   public static int toIntExact(long value) {
      // Accepts exactly the int range, both ends included.
      if (-2147483648L <= value && value <= 2147483647L) {
         return (int)value;
      } else {
         throw new ArithmeticException("Value cannot fit in an int: " + value);
      }
   }

   public static void verifyFieldValue(org.joda.time.c field, int value, int lowerBound, int upperBound) {
      // Both bounds are inclusive, so value equal to lowerBound or upperBound passes.
      if (value < lowerBound || value > upperBound) {
         throw new IllegalFieldValueException(field.g(), value, lowerBound, upperBound);
      }
   }

   public static void verifyDurationValue(org.joda.time.d fieldType, int value, int lowerBound, int upperBound) {
      if (value < lowerBound || value > upperBound) {
         throw new IllegalFieldValueException(fieldType, value, lowerBound, upperBound);
      }
   }

   public static boolean equalsNullable(Object first, Object second) {
      // Two nulls match through ==; one null and one non-null never match.
      if (first == second) {
         return true;
      } else {
         return first != null && second != null ? first.equals(second) : false;
      }
   }
}
