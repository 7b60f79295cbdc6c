package tv.ip.my.wallet;

/**
 * Checks of the order form fields.
 */
public final class ValidationUtils {
    private ValidationUtils() {
    }

    /**
     * A CPF has 11 digits (dots and dash are ignored), not all equal, and its last two digits are
     * the check digits of the first nine and ten: each the remainder of the weighted sum (weights
     * 10..2, then 11..2) times 10, modulo 11, with 10 read as 0.
     */
    public static boolean isValidCpf(String cpf) {
        if (cpf == null) {
            return false;
        }
        String digits = cpf.replaceAll("[^0-9]", "");
        if (digits.length() != 11 || digits.chars().distinct().count() == 1) {
            return false;
        }
        for (int length = 9; length <= 10; length++) {
            int sum = 0;
            for (int i = 0; i < length; i++) {
                sum += (digits.charAt(i) - '0') * (length + 1 - i);
            }
            int check = (sum * 10) % 11;
            if (check == 10) {
                check = 0;
            }
            if (check != digits.charAt(length) - '0') {
                return false;
            }
        }
        return true;
    }
}
