/*
 * Shows a chart of earlier results for one field while results are being typed in. It keeps three
 * parallel lists of values, date labels and time labels, fills them from a map of earlier results
 * in setResultadosAnteriores, and can insert one extra entry for the current or computed result at
 * one end. paint hands the drawing of the chart, labels and values to the owning Grafico, but it
 * first re-evaluates the extra expression and refreshes that extra entry. executar evaluates a
 * condition against the symbol table and hides or restores the values. Most methods do nothing or
 * return defaults until setDono has accepted a Grafico.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Grafico;
import evtevex.laboratorio.digitacao.Execucao;
import evtevex.laboratorio.digitacao.TabelaSimbolos;
import evtevex.laboratorio.digitacao.evento.CampoEvento;
import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class GraficoResultadoAnteriorDigitacao extends JComponent implements ComponenteDigitacao, CampoListener {

    /**
     * Only set by setDono, and only for a Grafico whose getTipoGrafico is 0. While it is null, the
     * getters fall back to empty rectangles, empty strings, empty lists or false.
     */
    private Grafico dono;
    /**
     * valores, datas and horas are parallel: index i of each describes the same result. Every add
     * or remove below touches all three at the same index, to keep the chart labels lined up with
     * their values.
     */
    private List<String> valores = new ArrayList<>();
    /**
     * Holds the values that executar moved out of valores while its condition was false; datas and
     * horas are not moved.
     */
    private List<String> valoresAux = new ArrayList<>();
    private List<String> datas = new ArrayList<>();
    private List<String> horas = new ArrayList<>();
    /**
     * When true, the extra entry goes at the end and the first entry is dropped when the lists are
     * full. When false, the extra entry goes at index 0 and the last entry is dropped.
     */
    private boolean ordemCrescente = false;
    private TabelaSimbolos tabela;
    private String tagResultado = "";
    private boolean imprimir;
    private String condicao = "";
    /**
     * Index of the extra entry added from resultadoAtual or from the extra expression, or -1 while
     * none has been added. Before a new extra entry is inserted, the entry at this index is
     * removed, so repeated updates replace it instead of stacking.
     */
    private int posicaoExpressaoAdicional = -1;

    public GraficoResultadoAnteriorDigitacao() {
    }

    @Override
    public Rectangle getDimensoes() {
        if (dono != null) {
            return dono.getDimensoes();
        } else {
            return new Rectangle();
        }
    }

    @Override
    public Componente getDono() {
        return dono;
    }

    @Override
    public String getNome() {
        if (dono != null) {
            return dono.getNome();
        } else {
            return "";
        }
    }

    @Override
    public String getName() {
        return getNome();
    }

    public void setCondicao(String condicao) {
        if (condicao != null) {
            this.condicao = condicao;
        }
    }

    public String getCondicao() {
        return condicao;
    }

    @Override
    public void setDimensoes(int esquerda, int topo, int largura, int altura) {
        setDimensoes(new Rectangle(esquerda, topo, largura, altura));
    }

    @Override
    public void setDimensoes(Rectangle rec) {
        if (dono != null) {
            dono.setDimensoes(rec);
        }
    }

    @Override
    public int getAlinhamentoHorizontal() {
        return 0;
    }

    @Override
    public List<String> getLigacoes() {
        return dono != null ? dono.getLigacoes() : new ArrayList<String>();
    }

    /**
     * Builds the tag text from the lists. rotulo1 is datas for label types 0 and 2 and horas for
     * the other types. rotulo2 is written only for type 2 (horas) and type 3 (datas). For example,
     * type 3 gives rotulo1 = horas and rotulo2 = datas.
     */
    @Override
    public String getStringValor() {
        StringBuilder bui = new StringBuilder("<valorGrafico>");
        if (dono != null) {
            bui.append(StringUtil.getTag("valor", valores));
            bui.append(StringUtil.getTag("rotulo1", (dono.getTipoRotulo() != 2 && dono.getTipoRotulo() != 0) ? horas : datas));
            if (dono.getTipoRotulo() == 2 || dono.getTipoRotulo() == 3) {
                bui.append(StringUtil.getTag("rotulo2", (dono.getTipoRotulo() == 2 ? horas : datas)));
            }
        }
        return bui.append("</valorGrafico>").toString();
    }

    @Override
    public boolean imprimir() {
        return dono != null ? dono.getImprimir() : false;
    }

    @Override
    public boolean removerVazio() {
        return dono != null ? dono.getRemoverVazio() : false;
    }

    @Override
    public boolean salvarParcialmente() {
        return false;
    }

    @Override
    public void setAlinhamentoHorizontal(int alinhamento) {
        if (dono != null) {
            dono.setAlinhamentoHorizontal(alinhamento);
        }
    }

    /**
     * Any other component, or a Grafico of another type, is ignored silently and the previous dono
     * is kept.
     */
    @Override
    public void setDono(Componente dono) {
        if (dono instanceof Grafico && ((Grafico) dono).getTipoGrafico() == 0) {
            this.dono = (Grafico) dono;
        }
    }

    /**
     * Checks only valores, which executar empties while its condition is false.
     */
    @Override
    public boolean vazio() {
        return valores.isEmpty();
    }

    public void setImprimir(boolean imprimir) {
        dono.setImprimir(imprimir);
    }

    /**
     * Runs only with a symbol table and a non-blank condition. A false result moves valores into
     * valoresAux and hides the component. A true result moves them back and shows it. Repeating a
     * false result moves an empty list, so the stashed values are not lost. It always repaints.
     */
    public void executar() {

        if (tabela != null && getCondicao().trim().length() > 0) {
            Execucao exe = new Execucao(getCondicao(), tabela, 1);
            boolean res = exe.resultadoCondicao();
            if (!res) {
                valoresAux.addAll(valores);
                valores.clear();
                setImprimir(res);
                setVisible(res);
            } else {
                valores.addAll(valoresAux);
                valoresAux.clear();
                setImprimir(true);
                setVisible(true);
            }
        }
        repaint();
    }

    /**
     * Rebuilds the lists from res, whose keys run from 1 to res.size(), and reads at most
     * getQuantidadeResultados non-empty values. In ascending order it starts near the end: with 10
     * results and a quantity of 4, posInicial = 10 - 4 + 1 = 7, so keys 7 to 10 are read. In
     * descending order it starts at key 1.
     */
    public void setResultadosAnteriores(Map<Integer, String> res, boolean ordemCrescente, String resultadoAtual) {
        if (res != null && dono != null) {
            valores.clear();
            datas.clear();
            horas.clear();
            this.ordemCrescente = ordemCrescente;
            int posInicial = 1;
            if (ordemCrescente) {
                if (res.size() > dono.getQuantidadeResultados()) {
                    posInicial = res.size() - dono.getQuantidadeResultados() + 1;
                }
            }
            int qtdeAdicionada = dono.getQuantidadeResultados();
            // An entry with an empty value does not use up the quota, so in descending order the
            // loop can read past the first qtde keys to fill the chart.
            for (int i = posInicial; i <= res.size() && qtdeAdicionada > 0; i++) {
                String temp = StringUtil.getTagEmMinusculas(res.get(i));
                if (temp != null) {

                    String valor = null;

                    // The dono's tagResultado attribute is looked up first, unless it is blank or
                    // the literal text "null". The tag named by getOrigem is the fallback. Both
                    // names are lowercased to match temp.
                    if (!Funcoes.textoVazio(dono.getTagResultado()) && !dono.getTagResultado().equalsIgnoreCase("null")) {
                        valor = StringUtil.getValorAtributoTagCampo("tagResultado".toLowerCase(), dono.getTagResultado().toLowerCase(), temp);
                    }

                    if (Funcoes.textoVazio(valor)) {
                        valor = StringUtil.getValor(temp, dono.getOrigem().toLowerCase());
                    }

                    if (!Funcoes.textoVazio(valor)) {
                        valores.add(valor);
                        // The date and time labels come from the same result entry as the value,
                        // which keeps the three lists aligned.
                        datas.add(StringUtil.getValor(temp, "dataresultado"));
                        horas.add(StringUtil.getValor(temp, "horaresultado"));
                        qtdeAdicionada--;
                    }
                }
            }
        }

        // The current result is added only when the Grafico that owns dono has an extra expression
        // and resultadoAtual is not empty.
        String expressaoAdicional = ((Grafico) dono.getDono()).getExpressaoAdicional();
        if (!Funcoes.textoVazio(expressaoAdicional) && !Funcoes.textoVazio(resultadoAtual)) {
            Execucao exeRotulo = new Execucao(this.dono.getRotuloAdicional(), this.tabela, 0);
            Object temp = exeRotulo.resultadoExpressao();
            String rotuloAdicionalLinha1 = "#erro";
            String rotuloAdicionalLinha2 = "#erro";

            if (temp != null) {
                if (temp instanceof Date) {
                    rotuloAdicionalLinha1 = Funcoes.formataData("dd/MM/yyyy", (Date) temp);
                    rotuloAdicionalLinha2 = Funcoes.formataData("HH:mm", (Date) temp);
                } else if (temp instanceof String) {
                    if (temp.toString().matches("(0[1-9]|[12]\\d|3[01])/(0[1-9]|1[012])/\\d{4} ([01]\\d|2[0-3]):[0-5]\\d")) {
                        String[] linhas = temp.toString().split(" ");
                        rotuloAdicionalLinha1 = linhas[0];
                        rotuloAdicionalLinha2 = linhas[1];
                    } else if (temp.toString().matches("(0[1-9]|[12]\\d|3[01])/(0[1-9]|1[012])(/(\\d{2}|\\d{4}))?")) {
                        rotuloAdicionalLinha1 = temp.toString();
                        rotuloAdicionalLinha2 = "";
                    } else if (temp.toString().matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                        rotuloAdicionalLinha1 = "";
                        rotuloAdicionalLinha2 = temp.toString();
                    } else {
                        rotuloAdicionalLinha1 = temp.toString();
                        rotuloAdicionalLinha2 = "";
                    }
                }
            }

            // Removes the previous extra entry if there is one. Otherwise, when the lists already
            // hold the full quantity, it drops the entry at the end opposite the insertion point,
            // so the count stays at getQuantidadeResultados.
            if (posicaoExpressaoAdicional > -1) {
                valores.remove(posicaoExpressaoAdicional);
                datas.remove(posicaoExpressaoAdicional);
                horas.remove(posicaoExpressaoAdicional);
            } else {
                if (dono.getQuantidadeResultados() == valores.size()) {
                    if (ordemCrescente) {
                        valores.remove(0);
                        datas.remove(0);
                        horas.remove(0);
                    } else {
                        valores.remove(valores.size() - 1);
                        datas.remove(datas.size() - 1);
                        horas.remove(horas.size() - 1);
                    }
                }
            }
            // Records where the new entry went, so the next call or paint replaces it.
            if (ordemCrescente) {
                valores.add(resultadoAtual);
                datas.add(rotuloAdicionalLinha1.toString());
                horas.add(rotuloAdicionalLinha2.toString());
                this.posicaoExpressaoAdicional = valores.size() - 1;
            } else {
                valores.add(0, resultadoAtual);
                datas.add(0, rotuloAdicionalLinha1.toString());
                horas.add(0, rotuloAdicionalLinha2.toString());
                this.posicaoExpressaoAdicional = 0;
            }
        }
    }

    /**
     * Returns valor unchanged when it is empty or the mask is not a number mask.
     */
    public static String tratarMaiorMenorResultadoAnterior(String valor, String mascara) {
        if (!Funcoes.textoVazio(valor)) {
            // Accepts only masks made of '#' groups separated by dots with an optional comma part,
            // for example "#.###,##".
            if (mascara.matches("#+(\\.#+)*(\\,#+)?")) {
                // For "<" the symbol, spaces and thousands dots are removed and the decimal comma
                // becomes a point, then 0.1 is subtracted. For example, "< 1.250,5" becomes
                // 1250.5, then 1250.4. When both symbols are present, only this branch runs. new
                // BigDecimal throws NumberFormatException if what remains is not a number.
                if (valor.indexOf("<") > -1) {
                    valor = valor.replace("<", "");
                    valor = valor.replace(" ", "");
                    valor = valor.replace(".", "");
                    valor = valor.replace(",", ".");
                    BigDecimal valorAux = new BigDecimal(valor);
                    valorAux = valorAux.subtract(new BigDecimal("0.1"));
                    return formatar(valorAux, mascara);
                } else if (valor.indexOf(">") > -1) {
                    valor = valor.replace(">", "");
                    valor = valor.replace(" ", "");
                    valor = valor.replace(".", "");
                    valor = valor.replace(",", ".");
                    BigDecimal valorAux = new BigDecimal(valor);
                    valorAux = valorAux.add(new BigDecimal("0.1"));
                    return formatar(valorAux, mascara);
                } else {
                    return valor;
                }
            }
        }
        return valor;
    }

    /**
     * Writes the number in the mask's pattern, with dot separators and a comma decimal. Traced for
     * 1250.4 with mask "#.###,##": the integer part "1250" becomes "1.250", the fraction gives
     * ",4", and padding makes "1.250,40".
     */
    private static String formatar(BigDecimal valor, String mascara) {
        if (valor == null) {
            valor = BigDecimal.ZERO;
        }

        // Splits the number into its integer part and its fraction; for 1250.4 these are 1250 and
        // 0.4.
        BigDecimal[] valores = valor.divideAndRemainder(BigDecimal.ONE);

        // The integer part goes through intValue, so it must fit in an int. The fraction is
        // printed as a double, and the digits after its point become the decimal digits.
        String inteira = String.valueOf(valores[0].intValue());
        String decimal = String.valueOf(valores[1].doubleValue());
        String formatado = "";
        boolean isPonto;
        int posValor = inteira.length() - 1;
        // Walks the integer digits and the mask leftward from the comma in step. When the mask has
        // a '.', a separator is written and posValor++ cancels the decrement, so no digit is used
        // up at that step.
        int posMascara = mascara.indexOf(",") - 1;

        while (posValor >= 0) {
            isPonto = false;
            if (posMascara >= 0) {
                isPonto = mascara.substring(posMascara, posMascara + 1).equals(".");
            }
            if (isPonto) {
                formatado = "." + formatado;
                posValor++;
            } else {
                formatado = inteira.substring(posValor, posValor + 1) + formatado;
            }
            posValor--;
            posMascara--;
        }
        formatado += "," + decimal.substring(decimal.indexOf(".") + 1);
        // Appends zeros until the part after the comma is as long as the mask's, so ",4" against
        // ",##" becomes ",40".
        for (int i = formatado.length() - formatado.indexOf(","); i < mascara.length() - mascara.indexOf(","); i++) {
            formatado += "0";
        }
        return formatado;
    }

    /**
     * Draws the chart through dono. When dono has a non-blank extra expression, it evaluates that
     * expression and the label expression on every paint and replaces the extra entry in the
     * lists. It then draws the labels and the values.
     */
    @Override
    public void paint(Graphics g) {
        if (dono != null) {
            Graphics2D g2 = (Graphics2D) g;
            dono.desenharGrafico(g2);

            if (dono.getExpressaoAdicional().trim().length() > 0) {
                Execucao exe = new Execucao(this.dono.getExpressaoAdicional(), this.tabela, 0);
                Object valorAdicional = exe.resultadoExpressao();
                String rotuloAdicionalLinha1 = "#erro";
                String rotuloAdicionalLinha2 = "#erro";

                Execucao exeRotulo = new Execucao(this.dono.getRotuloAdicional(), this.tabela, 0);
                Object temp = exeRotulo.resultadoExpressao();
                if (temp != null) {
                    if (temp instanceof Date) {
                        rotuloAdicionalLinha1 = Funcoes.formataData("dd/MM/yyyy", (Date) temp);
                        rotuloAdicionalLinha2 = Funcoes.formataData("HH:mm", (Date) temp);
                    } else if (temp instanceof String) {
                        if (temp.toString().matches("(0[1-9]|[12]\\d|3[01])/(0[1-9]|1[012])/\\d{4} ([01]\\d|2[0-3]):[0-5]\\d")) {
                            String[] linhas = temp.toString().split(" ");
                            rotuloAdicionalLinha1 = linhas[0];
                            rotuloAdicionalLinha2 = linhas[1];
                        } else if (temp.toString().matches("(0[1-9]|[12]\\d|3[01])/(0[1-9]|1[012])(/(\\d{2}|\\d{4}))?")) {
                            rotuloAdicionalLinha1 = temp.toString();
                            rotuloAdicionalLinha2 = "";
                        } else if (temp.toString().matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                            rotuloAdicionalLinha1 = "";
                            rotuloAdicionalLinha2 = temp.toString();
                        } else {
                            rotuloAdicionalLinha1 = temp.toString();
                            rotuloAdicionalLinha2 = "";
                        }
                    }
                }

                // A null result leaves the lists untouched. An empty string removes the previous
                // extra entry and adds nothing.
                if (valorAdicional != null) {
                    if (posicaoExpressaoAdicional > -1) {
                        valores.remove(posicaoExpressaoAdicional);
                        datas.remove(posicaoExpressaoAdicional);
                        horas.remove(posicaoExpressaoAdicional);
                    } else {
                        if (dono.getQuantidadeResultados() == valores.size()) {
                            if (ordemCrescente) {
                                valores.remove(0);
                                datas.remove(0);
                                horas.remove(0);
                            } else {
                                valores.remove(valores.size() - 1);
                                datas.remove(datas.size() - 1);
                                horas.remove(horas.size() - 1);
                            }
                        }
                    }
                    if (ordemCrescente) {
                        if (!Funcoes.textoVazio(valorAdicional.toString())) {
                            valores.add(valorAdicional.toString());
                            datas.add(rotuloAdicionalLinha1.toString());
                            horas.add(rotuloAdicionalLinha2.toString());
                            this.posicaoExpressaoAdicional = valores.size() - 1;
                        }
                    } else {
                        if (!Funcoes.textoVazio(valorAdicional.toString())) {
                            valores.add(0, valorAdicional.toString());
                            datas.add(0, rotuloAdicionalLinha1.toString());
                            horas.add(0, rotuloAdicionalLinha2.toString());
                            this.posicaoExpressaoAdicional = 0;
                        }
                    }
                }
            }

            // Desenhar Rotulos
            int tipo = dono.getTipoRotulo();
            // Chooses the label arrays by the same rule as getStringValor, so the drawn labels
            // match the saved tag text.
            String[] rot1 = tipo != 0 && tipo != 2 ? horas.toArray(new String[horas.size()]) : datas.toArray(new String[datas.size()]);
            String[] rot2 = null;

            if (tipo == 2 || tipo == 3) {
                rot2 = tipo == 2 ? horas.toArray(new String[horas.size()]) : datas.toArray(new String[datas.size()]);
            }

            // The number of slots passed is always getQuantidadeResultados, even when fewer values
            // are held.
            dono.desenharRotulos(g2, dono.getQuantidadeResultados(), rot1, rot2);

            // Desenhar valores
            dono.desenharValores(g2, dono.getQuantidadeResultados(), valores.toArray(new String[valores.size()]), null);
        }
    }

    @Override
    public void setRemoverVazio(boolean valor) {
    }

    /**
     * Without a table, executar skips its condition, and the expressions evaluated here have no
     * symbols.
     */
    public void setTabelaSimbolos(TabelaSimbolos tabela) {
        this.tabela = tabela;
    }

    @Override
    public void digitouValor(CampoEvento e) {
        executar();
    }

    public void atualizar() {
        repaint();
    }

    public void setTagResultado(String tag) {
        this.tagResultado = tag;
    }

    public String getTagResultado() {
        return tagResultado;
    }
}
