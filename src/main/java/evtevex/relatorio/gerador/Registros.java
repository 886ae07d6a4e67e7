/*
 * Walks a row range of a Swing TableModel with a cursor, returning values by column name and
 * splitting the range into groups. A root instance covers every row, and getGrupos creates child
 * instances over subranges that share the parent's model and lowercased column list. Rows are
 * handed out as Reg objects fixed to one model row, so later cursor moves do not change them.
 */
package evtevex.relatorio.gerador;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

public class Registros implements Serializable {
    /**
     * Lowercased in model order, so a name's index in this list is its model column index.
     */
    private final List<String> colunas;
    private final TableModel tabela;
    /**
     * Inclusive model row bounds; an empty model gives posFinal -1, so the cursor starts already
     * past the end.
     */
    private final int posInicial, posFinal;
    private int posCorrente;

    public Registros(TableModel tabela) {
        this.tabela = tabela;
        posInicial = 0;
        posFinal = tabela.getRowCount()-1;
        posCorrente = 0;
        colunas = new ArrayList<String>();
        for (int i = 0; i < tabela.getColumnCount(); i ++)
            colunas.add(tabela.getColumnName(i).toLowerCase());
    }

    private Registros(Registros pai, int posInicial, int posFinal) {
        this.tabela = pai.tabela;
        this.colunas = pai.colunas;
        this.posInicial = posInicial;
        this.posFinal = posFinal;
        this.posCorrente = posInicial;
    }

    public boolean finalRegistros() {
        return (posCorrente > posFinal);
    }

    public String[] getColunas() {
        // Unlike Reg.getColunas, these names keep the model's original case.
        String[] cols = new String[tabela.getColumnCount()];
        for (int i = 0; i < tabela.getColumnCount(); i ++)
            cols[i] = tabela.getColumnName(i);
        return cols;
    }

    public void primeiro() {
        posCorrente = posInicial;
    }

    public void proximo() {
        if(!finalRegistros())
            posCorrente ++;
    }

    public Object getValor(String coluna) {
        // Returns null past the end, or when no column matches the name ignoring case.
        if (!finalRegistros()) {
            int pos = getIndice(coluna);
            if (pos > -1)
                return tabela.getValueAt(posCorrente, pos);
        }
        return null;
    }

    public Registro getRegistro() {
        if (!finalRegistros())
            return new Reg(this, posCorrente);
        return null;
    }

    public Registro getRegistro(int posicao) {
        // Past posFinal this returns null and leaves the cursor where it was.
        if (posicao <= posFinal) {
            posCorrente = posicao;
            return getRegistro();
        }
        return null;
    }

    public List<Registros> getGrupos(String coluna) {
        List<Registros> grupos = new ArrayList<Registros>();
        int col = getIndice(coluna);
        if (col > -1 && posInicial <= posFinal) {
            Object atual = tabela.getValueAt(posInicial, col);
            boolean igual;
            int posIni = posInicial, posFin = posInicial;
            while(posFin <= posFinal) {
                // Closes a group when the value changes or the last row is reached; values A, A, B
                // in rows 0 to 2 yield rows 0 to 1, then row 2 alone. Equal values only share a
                // group when they are adjacent.
                if (!(igual = iguais(atual, tabela.getValueAt(posFin, col))) || (posFin == posFinal))
                {
                    grupos.add(new Registros(this, posIni, igual ? posFin : posFin-1));
                    posIni = posFin;
                    atual = tabela.getValueAt(posFin, col);
                }
                // After a change at the last row the index stays put, so the next pass closes the
                // one-row final group.
                if (posFin < posFinal || igual)
                    posFin++;
            }
        }
        return grupos;
    }

    private boolean iguais(Object valor1, Object valor2) {
        // Two nulls count as equal; a null and a value do not.
        if (valor1 == null || valor2 == null)
            return (valor1 == null && valor2 == null);
        return valor1.equals(valor2);
    }

    private int getIndice(String nomeColuna) {
        for (int i = 0; i < tabela.getColumnCount(); i ++)
            if (tabela.getColumnName(i).equalsIgnoreCase(nomeColuna))
                return i;
        return -1;
    }

    private class Reg implements Registro {
        private final Registros regs;
        private final int pos;

        public Reg(Registros regs, int pos) {
            this.regs = regs;
            this.pos = pos;
        }

        public List<String> getColunas() {
            return regs.colunas;
        }

        public boolean contemColuna(String coluna) {
            return regs.colunas.contains(coluna.toLowerCase());
        }

        public Object getValor(String coluna) {
            int col = regs.colunas.indexOf(coluna.toLowerCase());
            if(col > -1) {
                Object tmp = regs.tabela.getValueAt(pos, col);
                // Null cells and unknown columns both give an empty string, whereas
                // Registros.getValor returns null.
                return tmp == null ? "" : tmp;
            }
            return "";
        }

        public int tamanho() {
            return regs.colunas.size();
        }

        public int posicaoAtual() {
            return pos;
        }
    }
}
