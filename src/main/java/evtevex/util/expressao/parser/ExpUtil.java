/*
 * Supplies the value rules that Interpretador applies to Operacao nodes, plus the conversions its
 * other visit methods use. The arithmetic helpers take loosely typed operands and return null when
 * the operand types do not fit. compara returns false in that case instead. Conversions to long,
 * int, float and Date read numeric text through StringUtil and fall back to 0 or null for values
 * they cannot read.
 */
package evtevex.util.expressao.parser;

import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;

public class ExpUtil {

    public static final String TAG_ABRE = "[";
    public static final String TAG_FECHA = "]";

    /**
     * Null operands are skipped: one null returns the other, two nulls return null. If either side
     * is a String both texts are joined, e.g. "x" and 5 give "x5". Two Numbers are added exactly
     * as BigDecimal built from their text, so 0.1 plus 0.2 gives 0.3. Any other mix returns null.
     */
    public static Object somar(Object a, Object b) {
        if (a == null || b == null) {
            return (a == null ? b : a);
        }

        if (a instanceof String || b instanceof String) {
            return a.toString() + b.toString();
        }

        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).add(new BigDecimal(b.toString()));
        } else {
            return null;
        }
    }

    public static Object subtrair(Object a, Object b) {
        // Unlike somar, the result is a Float, so only about seven significant digits survive; a
        // null or non-Number operand gives null.
        if (a instanceof Number && b instanceof Number) {
            return new Float(((Number) a).floatValue() - ((Number) b).floatValue());
        } else {
            return null;
        }
    }

    public static Object multiplicar(Object a, Object b) {
        // Float product; null unless both operands are Numbers.
        if (a instanceof Number && b instanceof Number) {
            return new Float(((Number) a).floatValue() * ((Number) b).floatValue());
        } else {
            return null;
        }
    }

    public static Object dividir(Object a, Object b) {
        // A divisor equal to zero, tested as a double, returns null instead of a Float infinity: 7
        // / 2 gives 3.5f, 7 / 0 gives null.
        if (a instanceof Number && b instanceof Number && ((Number) b).doubleValue() != 0) {
            return new Float(((Number) a).floatValue() / ((Number) b).floatValue());
        } else {
            return null;
        }
    }

    /**
     * Codes handled below: 27 equal, 28 not equal, 24 greater, 26 greater or equal, 23 less, 25
     * less or equal, 19 and, 20 or. A null operand or an unknown code yields false.
     */
    public static boolean compara(Object a, Object b, int opRel) {
        if (a == null || b == null) {
            return false;
        }

        String strA = a.toString();
        String strB = b.toString();

        // Relational cases fall through to the next one when the operand types do not match
        switch (opRel) {
            case 27:
                // If either side is a String, both are compared as parsed dates when StringUtil
                // accepts both texts as dates, otherwise as text ignoring case.
                if (a instanceof String || b instanceof String) {
                    return (StringUtil.verificaDataValida(strA) && StringUtil.verificaDataValida(strB) ? StringUtil.getDataDeString(strA).compareTo(StringUtil.getDataDeString(strB)) == 0 : strA.equalsIgnoreCase(strB));
                } else if (a instanceof Number && b instanceof Number) {
                    // Numbers of different classes compare by double value, so Integer 1 equals
                    // Float 1.0.
                    return ((Number) a).doubleValue() == ((Number) b).doubleValue();
                } else {
                    return a.equals(b);
                }
            case 28:
                if (a instanceof String || b instanceof String) {
                    return (StringUtil.verificaDataValida(strA) && StringUtil.verificaDataValida(strB) ? StringUtil.getDataDeString(strA).compareTo(StringUtil.getDataDeString(strB)) != 0 : !strA.equalsIgnoreCase(strB));
                } else if (a instanceof Number && b instanceof Number) {
                    return ((Number) a).doubleValue() != ((Number) b).doubleValue();
                } else {
                    return !a.equals(b);
                }
            // Two Dates or two Booleans are ordered with compareTo, false before true. Mixed
            // non-String types that are not both Number, both Date or both Boolean end at false.
            case 24:
                if (a instanceof String || b instanceof String) {
                    // Text order is lexical, so a String "10" against the Integer 9 compares "10"
                    // with "9" and is not greater.
                    return (StringUtil.verificaDataValida(strA) && StringUtil.verificaDataValida(strB) ? StringUtil.getDataDeString(strA).compareTo(StringUtil.getDataDeString(strB)) > 0 : strA.compareToIgnoreCase(strB) > 0);
                } else if (a instanceof Number && b instanceof Number) {
                    return ((Number) a).doubleValue() > ((Number) b).doubleValue();
                } else if ((a instanceof Date && b instanceof Date) || (a instanceof Boolean && b instanceof Boolean)) {
                    return ((Comparable) a).compareTo(b) > 0;
                }
            case 26:
                if (a instanceof String || b instanceof String) {
                    return (StringUtil.verificaDataValida(strA) && StringUtil.verificaDataValida(strB) ? StringUtil.getDataDeString(strA).compareTo(StringUtil.getDataDeString(strB)) >= 0 : strA.compareToIgnoreCase(strB) >= 0);
                } else if (a instanceof Number && b instanceof Number) {
                    return ((Number) a).doubleValue() >= ((Number) b).doubleValue();
                } else if ((a instanceof Date && b instanceof Date) || (a instanceof Boolean && b instanceof Boolean)) {
                    return ((Comparable) a).compareTo(b) >= 0;
                }
            case 23:
                if (a instanceof String || b instanceof String) {
                    return (StringUtil.verificaDataValida(strA) && StringUtil.verificaDataValida(strB) ? StringUtil.getDataDeString(strA).compareTo(StringUtil.getDataDeString(strB)) < 0 : strA.compareToIgnoreCase(strB) < 0);
                } else if (a instanceof Number && b instanceof Number) {
                    return ((Number) a).doubleValue() < ((Number) b).doubleValue();
                } else if ((a instanceof Date && b instanceof Date) || (a instanceof Boolean && b instanceof Boolean)) {
                    return ((Comparable) a).compareTo(b) < 0;
                }
            case 25:
                if (a instanceof String || b instanceof String) {
                    return (StringUtil.verificaDataValida(strA) && StringUtil.verificaDataValida(strB) ? StringUtil.getDataDeString(strA).compareTo(StringUtil.getDataDeString(strB)) <= 0 : strA.compareToIgnoreCase(strB) <= 0);
                } else if (a instanceof Number && b instanceof Number) {
                    return ((Number) a).doubleValue() <= ((Number) b).doubleValue();
                } else if ((a instanceof Date && b instanceof Date) || (a instanceof Boolean && b instanceof Boolean)) {
                    return ((Comparable) a).compareTo(b) <= 0;
                }
            // The logical codes combine only two Booleans; any other operands leave the switch and
            // return false.
            case 19:
                if (a instanceof Boolean && b instanceof Boolean) {
                    return ((Boolean) a).booleanValue() && ((Boolean) b).booleanValue();
                }
            case 20:
                if (a instanceof Boolean && b instanceof Boolean) {
                    return ((Boolean) a).booleanValue() || ((Boolean) b).booleanValue();
                }
        }
        return false;
    }

    public static long valorLong(Object o) {
        // Numbers are truncated toward zero, e.g. 3.9 gives 3.
        if (o instanceof Number) {
            return ((Number) o).longValue();
        } else if (o != null && StringUtil.validaNumero(o.toString())) {
            return new Float(StringUtil.strDecimal(o.toString())).longValue();
        } else {
            return 0;
        }
    }

    public static int valorInt(Object o) {
        // Same rules as valorLong, narrowed to int.
        if (o instanceof Number) {
            return ((Number) o).intValue();
        } else if (o != null && StringUtil.validaNumero(o.toString())) {
            return new Float(StringUtil.strDecimal(o.toString())).intValue();
        } else {
            return 0;
        }
    }

    public static float valorFloat(Object o) {
        if (o instanceof Number) {
            return ((Number) o).floatValue();
        } else if (o instanceof String && StringUtil.validaNumero(o.toString())) {
            return new Float(StringUtil.strDecimal(o.toString()));
        } else {
            return 0.0f;
        }
    }

    public static Date valorData(Object o) {
        try {
            // Date objects are returned as is.
            if (o instanceof Date) {
                return (Date) o;
            } else if (o instanceof String && o.toString().trim().length() > 0) {
                return DateFormat.getDateInstance().parse(o.toString());
            } else if (o instanceof Number) {
                // A Number is read as milliseconds since the epoch.
                return new Date(((Number) o).longValue());
            } else if (o instanceof Timestamp) {
                return DateFormat.getDateInstance().parse(o.toString());
            } else {
                return null;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ExpUtil: 249");
            return null;
        }
    }

    public static String getStringObject(Object o) {
        // Arrays are joined into one text by StringUtil; any other value goes through
        // StringUtil.notNull.
        if (o instanceof Object[]) {
            return StringUtil.arrayParaString(StringUtil.getArrayString(o));
        } else {
            return StringUtil.notNull(o);
        }
    }
}
