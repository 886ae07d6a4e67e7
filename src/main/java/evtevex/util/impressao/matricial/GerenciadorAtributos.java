/*
 * Tracks text formatting as character ranges and turns them into Swing style runs. Each stored
 * entry is an int triple of type, start and end. setAtributo merges or cuts ranges of the same
 * type. inserirIntervalo and removerIntervalo shift the stored ranges in place when text is
 * inserted or deleted. getAttributeSet splits the text at every range boundary via getPosicoes and
 * builds one attribute set per segment with getAtributoIntervalo, while getLexema and getTipo
 * translate type codes to short tokens and back.
 */
package evtevex.util.impressao.matricial;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

class GerenciadorAtributos
{
    /**
     * Type codes, stored as element 0 of each range; getAtributoIntervalo matches them by their
     * numeric values 0 to 7.
     */
    public static final int NEGRITO = 0;
    public static final int ITALICO = 1;
    public static final int SUBLINHADO = 2;
    public static final int SOBRESCRITO = 3;
    public static final int SUBSCRITO = 4;
    public static final int EXPANDIDO = 5;
    public static final int COMPRIMIDO = 6;
    public static final int OITO_LINHAS = 7;
    public static final int PASSADA_DUPLA = 8;

    /**
     * Raw list of int[3] {type, start, end}; the shift methods edit these arrays in place, and
     * removal finds an entry by array identity because arrays inherit Object equality.
     */
    private ArrayList atributos = new ArrayList();

    /**
     * getTipo is the inverse; an unknown code gives an empty string.
     */
    public String getLexema(int tipo)
    {
        switch(tipo)
        {
            case NEGRITO:
                return "n";
            case ITALICO:
                return "i";
            case SUBLINHADO:
                return "s";
            case SOBRESCRITO:
                return "sob";
            case SUBSCRITO:
                return "sub";
            case EXPANDIDO:
                return "exp";
            case COMPRIMIDO:
                return "comp";
            case OITO_LINHAS:
                return "oitoLinhas";
            case PASSADA_DUPLA:
                return "2x";
            default:
                return "";
        }
    }

    /**
     * Matching ignores case, so "SOB" gives SOBRESCRITO; an unknown token gives -1, and a null
     * token throws because equalsIgnoreCase is called on it.
     */
    public int getTipo(String lex)
    {
        if(lex.equalsIgnoreCase("n"))
            return NEGRITO;
        if(lex.equalsIgnoreCase("i"))
            return ITALICO;
        if(lex.equalsIgnoreCase("s"))
            return SUBLINHADO;
        if(lex.equalsIgnoreCase("sob"))
            return SOBRESCRITO;
        if(lex.equalsIgnoreCase("sub"))
            return SUBSCRITO;
        if(lex.equalsIgnoreCase("exp"))
            return EXPANDIDO;
        if(lex.equalsIgnoreCase("comp"))
            return COMPRIMIDO;
        if(lex.equalsIgnoreCase("oitoLinhas"))
            return OITO_LINHAS;
        if(lex.equalsIgnoreCase("2x"))
            return PASSADA_DUPLA;
        return -1;
    }

    public void limpar()
    {
        atributos.clear();
    }

    /**
     * If the new range lies inside an existing range of the same type, that range is replaced by
     * the pieces on either side and nothing is added, so bold 0–10 followed by bold 3–5 leaves
     * bold 0–3 and 5–10. Otherwise each touching range widens the new one and is dropped, so bold
     * 0–5 plus bold 3–8 becomes a single range 0–8.
     */
    public void setAtributo(int atributo, int posIni, int posFin)
    {
        boolean add = true;
        int tmp[][] = getAtributosConflitantes(atributo, posIni, posFin);
        for(int i = 0; i < tmp.length; i++)
        {
            if(posIni >= tmp[i][1] && posFin <= tmp[i][2])
            {
                if(posIni > tmp[i][1])
                    atributos.add(new int[]
                    {
                        atributo, tmp[i][1], posIni
                    });
                if(posFin < tmp[i][2])
                    atributos.add(new int[]
                    {
                        atributo, posFin, tmp[i][2]
                    });
                add = false;
            } else
            {
                posIni = Math.min(posIni, tmp[i][1]);
                posFin = Math.max(posFin, tmp[i][2]);
            }
            atributos.remove(tmp[i]);
        }

        if(add)
            atributos.add(new int[]
            {
                atributo, posIni, posFin
            });
    }

    /**
     * Every start or end at or after posIni moves by the inserted length, written straight into
     * the stored arrays because toArray copies only references; inserting 3–5 into a range 0–6
     * keeps its start and moves its end to 8.
     */
    public void inserirIntervalo(int posIni, int posFin)
    {
        int comp = posFin - posIni;
        int tmp[][] = (int[][])atributos.toArray(new int[atributos.size()][]);
        for(int i = 0; i < tmp.length; i++)
        {
            if(posIni <= tmp[i][1])
                tmp[i][1] += comp;
            if(posIni <= tmp[i][2])
                tmp[i][2] += comp;
        }

    }

    /**
     * A range covered by the deletion is dropped, one strictly containing it shrinks by its
     * length, one that loses its start restarts at posIni, and one that loses its end is cut at
     * posIni. Deleting 2–4 turns 3–8 into 2–6, and moves 6–9, which lies wholly after, to 4–7.
     */
    public void removerIntervalo(int posIni, int posFin)
    {
        int comp = posFin - posIni;
        int tmp[][] = (int[][])atributos.toArray(new int[atributos.size()][]);
        for(int i = 0; i < tmp.length; i++)
        {
            if(conflitante(posIni, posFin, tmp[i][1], tmp[i][2]))
            {
                if(posIni <= tmp[i][1] && posFin >= tmp[i][2])
                    atributos.remove(tmp[i]);
                else
                if(posIni > tmp[i][1] && posFin < tmp[i][2])
                    tmp[i][2] -= comp;
                else
                if(posIni <= tmp[i][1])
                {
                    tmp[i][1] = posIni;
                    tmp[i][2] -= comp;
                } else
                {
                    tmp[i][2] = posIni;
                }
                continue;
            }
            if(posIni < tmp[i][1])
            {
                tmp[i][1] -= comp;
                tmp[i][2] -= comp;
            }
        }

    }

    public int[][] getAtributos()
    {
        return (int[][])atributos.toArray(new int[atributos.size()][]);
    }

    /**
     * Gathers every start and end, sorts them and drops repeats in two passes, one to size the
     * result and one to fill it; ranges 0–5 and 3–8 give 0, 3, 5, 8.
     */
    public int[] getPosicoes()
    {
        int tmp[][] = (int[][])atributos.toArray(new int[atributos.size()][]);
        int intervalos[] = new int[tmp.length * 2];
        for(int i = 0; i < tmp.length; i++)
        {
            intervalos[i * 2] = tmp[i][1];
            intervalos[i * 2 + 1] = tmp[i][2];
        }

        Arrays.sort(intervalos);
        int ult = -1;
        int pos = 0;
        int cont = 0;
        for(int i = 0; i < intervalos.length; i++)
        {
            if(intervalos[i] == ult)
                continue;
            cont++;
            ult = intervalos[i];
        }

        ult = -1;
        int res[] = new int[cont];
        for(int i = 0; i < intervalos.length; i++)
            if(intervalos[i] != ult)
            {
                res[pos++] = intervalos[i];
                ult = intervalos[i];
            }

        return res;
    }

    /**
     * Flat array of triples (attribute set, segment start, segment end), one triple per pair of
     * neighbouring boundaries; boundaries 0, 3, 5, 8 give nine elements, and fewer than two
     * boundaries give an empty array.
     */
    public Object[] getAttributeSet()
    {
        ArrayList a = new ArrayList();
        int inter[] = getPosicoes();
        for(int i = 0; i < inter.length - 1; i++)
        {
            a.add(getAtributoIntervalo(inter[i], inter[i + 1]));
            a.add(new Integer(inter[i]));
            a.add(new Integer(inter[i + 1]));
        }

        return a.toArray();
    }

    private int[][] getAtributosConflitantes(int atr, int posIni, int posFin)
    {
        ArrayList conf = new ArrayList();
        int tmp[][] = (int[][])atributos.toArray(new int[atributos.size()][]);
        for(int i = 0; i < tmp.length; i++)
            if(tmp[i][0] == atr && conflitante(posIni, posFin, tmp[i][1], tmp[i][2]))
                conf.add(tmp[i]);

        return (int[][])conf.toArray(new int[conf.size()][]);
    }

    /**
     * Ends are inclusive, so 0–5 and 5–8 count as touching and setAtributo merges them.
     */
    private boolean conflitante(int posIniA, int posFinA, int posIniB, int posFinB)
    {
        return posIniA >= posIniB && posIniA <= posFinB || posFinA >= posIniB && posFinA <= posFinB || posIniA <= posIniB && posFinA >= posFinB;
    }

    /**
     * A range applies only if it covers the whole segment; since segments from getAttributeSet
     * never cross a boundary, each range either covers a segment or misses it. A later matching
     * range overwrites an earlier font size.
     */
    public MutableAttributeSet getAtributoIntervalo(int posIni, int posFin)
    {
        SimpleAttributeSet a = new SimpleAttributeSet();
        int tmp[][] = (int[][])atributos.toArray(new int[atributos.size()][]);
        for(int i = 0; i < tmp.length; i++)
        {
            if(posIni < tmp[i][1] || posFin > tmp[i][2])
                continue;
            switch(tmp[i][0])
            {
                case 0:
                    StyleConstants.setBold(a, true);
                    break;
                case 1:
                    StyleConstants.setItalic(a, true);
                    break;
                case 2:
                    StyleConstants.setUnderline(a, true);
                    break;
                case 3:
                    StyleConstants.setSuperscript(a, true);
                    break;
                case 4:
                    StyleConstants.setSubscript(a, true);
                    break;
                case 5:
                    StyleConstants.setFontSize(a, 15);
                    break;
                case 6:
                    StyleConstants.setFontSize(a, 9);
                    break;
                case 7:
                    StyleConstants.setBackground(a, Color.lightGray);
                    break;
            }
        }

        return a;
    }
}
