/*
 * Computes a 128-bit MD5-style digest of a string and returns it as four ints rather than bytes.
 * padMessage packs the chars into 32-bit little-endian words and appends a marker and the bit
 * length. digest then runs each 16-word block through 64 steps, 16 apiece in roundF, roundG,
 * roundH and roundI, over four rolling registers, and adds the block's starting registers back in.
 * Every step goes through step, which combines addUnsigned and rotateLeft with one of the four
 * funcX mixers; no fields are kept, so calls are independent.
 */
package unnamed;

public class Md5Hasher  {

    public int[] digest(String message) {
        // Receives the final registers in order a, b, c, d; no byte conversion happens here.
        int[] messageDigest = new int[4];
        int[] x = padMessage(message);

        // Starting register values. Each block continues from what the previous one left, so the
        // digest depends on every block in order.
        int a = 0x1234567;
        int b = 0x89ABCDEF;
        int c = 0xFEDCBA98;
        int d = 0x76543210;

        // S-values
        int s11 = 7, s12 = 12, s13 = 17, s14 = 22;
        int s21 = 5, s22 = 9, s23 = 14, s24 = 20;
        int s31 = 4, s32 = 11, s33 = 16, s34 = 23;
        int s41 = 6, s42 = 10, s43 = 15, s44 = 21;

        // T-values
        int t01 = 0xD76AA478, t02 = 0xE8C7B756, t03 = 0x242070DB, t04 = 0xC1BDCEEE;
        int t05 = 0xF57C0FAF, t06 = 0X4787C62A, t07 = 0XA8304613, t08 = 0XFD469501;
        int t09 = 0X698098D8, t10 = 0X8B44F7AF, t11 = 0XFFFF5BB1, t12 = 0X895CD7BE;
        int t13 = 0X6B901122, t14 = 0XFD987193, t15 = 0XA679438E, t16 = 0X49B40821;

        // x.length is a multiple of 16 (see padMessage), so i + 15 stays inside the array; a
        // 3-char string gives one pass.
        for (int i = 0; i < x.length; i += 16) {
                // Copies of the registers at block start, added back after the 64 steps so that
                // each block's output feeds into the next.
                int AA = a;
                int BB = b;
                int CC = c;
                int DD = d;

                // Each step rewrites one register from the other three, cycling the target a, d,
                // c, b. Round one reads the block's words in order 0 to 15 with shifts s11 to s14.
                a = roundF(a, b, c, d, x[i + 0], s11, t01);
                d = roundF(d, a, b, c, x[i + 1], s12, t02);
                c = roundF(c, d, a, b, x[i + 2], s13, t03);
                b = roundF(b, c, d, a, x[i + 3], s14, t04);
                a = roundF(a, b, c, d, x[i + 4], s11, t05);
                d = roundF(d, a, b, c, x[i + 5], s12, t06);
                c = roundF(c, d, a, b, x[i + 6], s13, t07);
                b = roundF(b, c, d, a, x[i + 7], s14, t08);
                a = roundF(a, b, c, d, x[i + 8], s11, t09);
                d = roundF(d, a, b, c, x[i + 9], s12, t10);
                c = roundF(c, d, a, b, x[i + 10], s13, t11);
                b = roundF(b, c, d, a, x[i + 11], s14, t12);
                a = roundF(a, b, c, d, x[i + 12], s11, t13);
                d = roundF(d, a, b, c, x[i + 13], s12, t14);
                c = roundF(c, d, a, b, x[i + 14], s13, t15);
                b = roundF(b, c, d, a, x[i + 15], s14, t16);

                // Round two reads word (1 + 5k) mod 16 for k = 0 to 15, giving 1, 6, 11, 0, 5 and
                // so on.
                a = roundG(a, b, c, d, x[i + 1], s21, -165796510);
                d = roundG(d, a, b, c, x[i + 6], s22, -1069501632);
                c = roundG(c, d, a, b, x[i + 11], s23, 643717713);
                b = roundG(b, c, d, a, x[i + 0], s24, -373897302);
                a = roundG(a, b, c, d, x[i + 5], s21, -701558691);
                d = roundG(d, a, b, c, x[i + 10], s22, 38016083);
                c = roundG(c, d, a, b, x[i + 15], s23, -660478335);
                b = roundG(b, c, d, a, x[i + 4], s24, -405537848);
                a = roundG(a, b, c, d, x[i + 9], s21, 568446438);
                d = roundG(d, a, b, c, x[i + 14], s22, -1019803690);
                c = roundG(c, d, a, b, x[i + 3], s23, -187363961);
                b = roundG(b, c, d, a, x[i + 8], s24, 1163531501);
                a = roundG(a, b, c, d, x[i + 13], s21, -1444681467);
                d = roundG(d, a, b, c, x[i + 2], s22, -51403784);
                c = roundG(c, d, a, b, x[i + 7], s23, 1735328473);
                b = roundG(b, c, d, a, x[i + 12], s24, -1926607734);

                // Round three reads word (5 + 3k) mod 16: 5, 8, 11, 14, 1 and so on.
                a = roundH(a, b, c, d, x[i + 5], s31, -378558);
                d = roundH(d, a, b, c, x[i + 8], s32, -2022574463);
                c = roundH(c, d, a, b, x[i + 11], s33, 1839030562);
                b = roundH(b, c, d, a, x[i + 14], s34, -35309556);
                a = roundH(a, b, c, d, x[i + 1], s31, -1530992060);
                d = roundH(d, a, b, c, x[i + 4], s32, 1272893353);
                c = roundH(c, d, a, b, x[i + 7], s33, -155497632);
                b = roundH(b, c, d, a, x[i + 10], s34, -1094730640);
                a = roundH(a, b, c, d, x[i + 13], s31, 681279174);
                d = roundH(d, a, b, c, x[i + 0], s32, -358537222);
                c = roundH(c, d, a, b, x[i + 3], s33, -722521979);
                b = roundH(b, c, d, a, x[i + 6], s34, 76029189);
                a = roundH(a, b, c, d, x[i + 9], s31, -640364487);
                d = roundH(d, a, b, c, x[i + 12], s32, -421815835);
                c = roundH(c, d, a, b, x[i + 15], s33, 530742520);
                b = roundH(b, c, d, a, x[i + 2], s34, -995338651);

                // Round four reads word 7k mod 16: 0, 7, 14, 5, 12 and so on.
                a = roundI(a, b, c, d, x[i + 0], s41, -198630844);
                d = roundI(d, a, b, c, x[i + 7], s42, 1126891415);
                c = roundI(c, d, a, b, x[i + 14], s43, -1416354905);
                b = roundI(b, c, d, a, x[i + 5], s44, -57434055);
                a = roundI(a, b, c, d, x[i + 12], s41, 1700485571);
                d = roundI(d, a, b, c, x[i + 3], s42, -1894986606);
                c = roundI(c, d, a, b, x[i + 10], s43, -1051523);
                b = roundI(b, c, d, a, x[i + 1], s44, -2054922799);
                a = roundI(a, b, c, d, x[i + 8], s41, 1873313359);
                d = roundI(d, a, b, c, x[i + 15], s42, -30611744);
                c = roundI(c, d, a, b, x[i + 6], s43, -1560198380);
                b = roundI(b, c, d, a, x[i + 13], s44, 1309151649);
                a = roundI(a, b, c, d, x[i + 4], s41, -145523070);
                d = roundI(d, a, b, c, x[i + 11], s42, -1120210379);
                c = roundI(c, d, a, b, x[i + 2], s43, 718787259);
                b = roundI(b, c, d, a, x[i + 9], s44, -343485551);

                a = addUnsigned(a, AA);
                b = addUnsigned(b, BB);
                c = addUnsigned(c, CC);
                d = addUnsigned(d, DD);
        }

        messageDigest[0] = a;
        messageDigest[1] = b;
        messageDigest[2] = c;
        messageDigest[3] = d;

        return messageDigest;
    }

    private int[] padMessage(String message) {
        // 9 additional bytes for 8bit 0x80 and 64bit message length
        // divided by 64 rounded down plus 1 equals number of chunks
        // times 16 32bit words per chunk this equals length of pad message
        int l = ((((message.length() + 8) >> 6) + 1) * 16);

        // For 3 chars the size is ((11 >> 6) + 1) * 16 = 16 words, one block. At 56 chars it is
        // ((64 >> 6) + 1) * 16 = 32 words, because the marker and length no longer fit in the
        // first block.
        int[] messagePadded = new int[l];

        //set all values to 0
        for (int i = 0; i < l; i++)
                messagePadded[i] = 0;

        // append message to paddedMessage
        int i;
        // Char i is shifted into word i >> 2 at bit offset 8 * (i % 4), so "abc" fills the low
        // three byte positions of word 0.
        for (i = 0; i < message.length(); i++)
                messagePadded[i>>2] = messagePadded[i>>2] | (message.charAt(i) << ((i % 4) * 8));

        // Append bit 1 to padded message
        messagePadded[i>>2] = messagePadded[i>>2] | (0x80 << ((i % 4) * 8));

        // append message length in bits as 64-bit little-endian integer
        messagePadded[l-2] = message.length() * 8;

        // The marker sits just after the last char, in the low byte of word 0 for an empty string.
        // Only word l-2 holds the length, as length × 8 in an int, while word l-1 stays 0; for
        // "abc" that value is 24.
        return messagePadded;
    }

    private int step(int round, int a, int b, int x, int S, int t ) {
        // Returns b + rotateLeft(a + round + x + t, S), with every sum wrapping modulo 2^32; round
        // is the mixing function's result.
        return addUnsigned(rotateLeft(addUnsigned(addUnsigned(a, round), addUnsigned(x, t)), S), b);
    }


    private int roundF(int a, int b, int c, int d, int x, int S, int t) {
        return step(funcF(b , c , d), a, b, x, S, t);
    }

    private int roundG(int a, int b, int c, int d, int x, int S, int t) {
        return step(funcG(b , c , d), a, b, x, S, t);
    }

    private int roundH(int a, int b, int c, int d, int x, int S, int t) {
        return step(funcH(b , c , d), a, b, x, S, t);
    }

    private int roundI(int a, int b, int c, int d, int x, int S, int t) {
        return step(funcI(b , c , d), a, b, x, S, t);
    }

    private int addUnsigned(int argument1, int argument2) {
        // Adds the low 31 bits of each operand, so any carry out of them lands in bit 31 of
        // lowerResult.
        int lowerResult = (argument1 & 0x7FFFFFFF) + (argument2 & 0x7FFFFFFF);
        // Bit 31 of the true sum is that carry XOR both sign bits, which the return computes; for
        // example 0x80000000 + 0x80000000 gives 0.
        int higherBits = (argument1 & 0x80000000) ^ (argument2 & 0x80000000);

        //the sign bits are added without carry, so the sum wraps modulo 2^32.
        return lowerResult ^ higherBits;
    }

    private int funcF(int x, int y, int z) {
        // Bitwise select: where x is 1 take y, otherwise z.
        return (x & y) | (~x & z);
    }

    private int funcG(int x, int y, int z) {
        return (x & z) | (y & ~z);
    }

    private int funcH(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int funcI(int x, int y, int z) {
        return y ^ (x | ~z);
    }

    private int rotateLeft(int x, int y) {
        // >>> brings the bits shifted out on the left back in on the right without sign extension.
        // Every caller passes a shift from 4 to 23.
        return (x << y) | ( x >>> (32 - y));
    }

}
