package evtevex.util.impressao.matricial;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DialogoLista;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.expressao.AbstractEstiloDocumento;
import evtevex.util.expressao.DialogoFuncao;
import evtevex.util.expressao.DialogoFuncaoFactory;
import evtevex.util.expressao.parser.ExpressaoException;
import evtevex.util.expressao.parser.Sintatico;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.StyledDocument;

public class EditorRelatorio extends JDialog implements ActionListener,
        FocusListener, CaretListener, DisposeListener {

    private static final String COMBO_OK = "ok";
    private static final String COMBO_CANCELADO = "cancelado";
    private LayoutManager borderLayout = new BorderLayout();
    JPanel panelArea = new JPanel(new BorderLayout());
    JPanel panelCentral = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
    JPanel panelLeste = new JPanel(new FlowLayout());
    JPanel panelSul = new JPanel(new BorderLayout());
    JPanel panelFormatoCabecalho = new JPanel(new BorderLayout());
    JPanel panelRodape = new JPanel(new BorderLayout());
    JPanel panelExpressao = new JPanel(borderLayout);
    JPanel panelDetalhes = new JPanel(new BorderLayout());
    DocumentoRelatorio docFormatoCabecalho = new DocumentoRelatorio();
    DocumentoRelatorio docRodape = new DocumentoRelatorio();
    DocumentoRelatorio docDetalhes = new DocumentoRelatorio();
    JTextPane textFormatoCabecalho = ComponenteFactory.novoJTextPane(docFormatoCabecalho);
    JTextPane textRodape = ComponenteFactory.novoJTextPane(docRodape);
    JTextPane textDetalhes = ComponenteFactory.novoJTextPane(docDetalhes);
    JTextPane textExpressao = ComponenteFactory.novoJTextPane();
    JTextField textLinhas = new JTextField();
    JTextField textColunas = new JTextField();
    JCheckBox checkCupom = ComponenteFactory.novoJCheckBox("Imprimir como cupom", this);
    JScrollPane scrollExpressao = new JScrollPane(textExpressao);
    JLabel labelErro = new JLabel();
    JLabel labelLinhas = new JLabel("  Linhas: ");
    JLabel labelColunas = new JLabel("  Colunas: ");
    JButton buttonExpressao = new JButton("Expressão");
    JButton buttonBarras = new JButton("Barras");
    JButton buttonBanco = new JButton("Banco");
    JButton buttonSe = new JButton("Se");
    JButton buttonCopia = new JButton("Copia");
    JButton buttonVazio = new JButton("Vazio");
    JButton buttonZero = new JButton("Zero");
    JButton buttonExtenso = new JButton("Extenso");
    JButton buttonTamanho = new JButton("Tamanho");
    JButton buttonNumero = new JButton("Numero");
    JButton buttonData = new JButton("Data");
    JButton buttonSomaData = new JButton("SomaData");
    JButton buttonCaracter = new JButton("Caracter");
    JButton buttonCaracterESC = new JButton("CaracterESC");
    JButton buttonNegrito = new JButton("Negrito");
    JButton buttonItalico = new JButton("Itálico");
    JButton buttonSublinhado = new JButton("Sublinhado");
    JButton buttonSobrescrito = new JButton("Sobrescrito");
    JButton buttonSubscrito = new JButton("Subscrito");
    JButton buttonExpandido = new JButton("Expandido");
    JButton buttonComprimido = new JButton("Comprimido");
    JButton buttonOitoLinhas = new JButton("8 linhas/p");
    JButton buttonPassadaDupla = new JButton("Passada dupla");
    JButton buttonOk = new JButton("Ok");
    JButton buttonCancelar = new JButton("Cancelar");
    JButton buttonExportar = new JButton("Exportar");
    JButton buttonImportar = new JButton("Importar");
    /**
     * Indica que está sendo digitado uma expressão.
     */
    private boolean tratandoExpressao;
    /**
     * Indica se os valores digitados foram abonados.
     */
    private boolean ok = false;
    /**
     * Mantém a posição para exibir a linha e coluna no título de cada texto
     * principal.
     */
    private int posCursor;
    /**
     * Mantém o último documento selecionado para limpar a região selecionada
     * quando o foco estiver sob a janela junto com a referência de Texto.
     */
    private DocumentoRelatorio docSelecionado;
    private Campo resAnteriorSelecionado;
    private Campo externoSelecionado;
    private String[] campos = new String[0];
    /**
     * Componente responsável por manter o último TextPane selecionado.
     */
    private JTextPane ultimoTextPane;
    /**
     * Limpa a mensagem de erro quando o documento com erro é alterado.
     */
    private ChangeListener eventoErro = new ChangeListener() {

        @Override
        public void stateChanged(ChangeEvent e) {
            // The listener removes itself from the document it was added to, so each added
            // listener fires only once.
            AbstractEstiloDocumento doc = (AbstractEstiloDocumento) e.getSource();
            doc.removeChangeListener(this);
            labelErro.setText("");
        }
    };

    /**
     * Cria uma nova instância de <code>EditorRelatorio</code>, sendo de acordo
     * com o tipo de objeto passado será retornado um outro objeto responsável
     * pela complementação da construção.<br>
     * Para que exista um conhecimento da renderização mantenha como parâmetro
     * um <code>Frame</code> ou <code>Dialog</code>.<br>
     * Exemplo:<br>
     * <br>
     * <code>
     * EditorRelatorio editor = EditorRelatorio.novaInstancia(this);<br>
     * </code>
     * <br>
     * Caso o parâmetro não seja esperado será retornado nulo.
     *
     * @param pai componente que o editor de relatório será <i>filho</i>.
     * @return <code>EditorRelatorio</code>, qualquer outro caso retornará nulo.
     */
    public static EditorRelatorio novaInstancia(Object pai) {
        // Any parent that is not a Frame or a Dialog, including null, returns null.
        EditorRelatorio editor = null;
        if (pai instanceof Frame) {
            return new EditorRelatorio((Frame) pai, "Editor de relatórios", true);
        } else if (pai instanceof Dialog) {
            return new EditorRelatorio((Dialog) pai, "Editor de relatórios", true);
        }
        return editor;
    }

    /**
     * Construtor Contrutor base para a classe. Este construtor recebe como
     * parâmetro um objeto do tipo <code>Frame</code> o que possibilita ao
     * construtor intuir como será tratado o programa em termos de execução.
     *
     * @param pai objeto <code>Frame</code> para dar a noção do 'pai' de forma
     * que o this possa não atrapalhar outros processamentos
     * @param titulo da janela
     * @param modal define se a janela terá foco sobre as janelas pais, normal é
     * sempre <code>true</code>
     */
    public EditorRelatorio(Frame pai, String titulo, boolean modal) {
        super(pai, titulo, modal);
        // Only a Laboratorio parent gets the dispose registration. A plain Frame or a Dialog
        // parent does not.
        if (pai instanceof Laboratorio) {
            //Permitir o registra-se no Laboratório para ser fechado juntamente com a aplicação.
            ((Laboratorio) pai).addDisposeListener(this);
        }
        iniciar();
        ScreenUtil.centralizar(this);
    }

    /**
     * Construtor Contrutor base para a classe. Este construtor recebe como
     * parâmetro um objeto do tipo <code>Dialog</code> o que possibilita ao
     * construtor intuir como será tratado o programa em termos de execução.
     *
     * @param pai objeto <code>Dialog</code> para dar a noção do 'pai' de forma
     * que o this possa não atrapalhar outros processamentos
     * @param titulo da janela
     * @param modal define se a janela terá foco sobre as janelas pais, normal é
     * sempre <code>true</code>
     */
    public EditorRelatorio(Dialog pai, String titulo, boolean modal) {
        super(pai, titulo, modal);
        iniciar();
        ScreenUtil.centralizar(this);
    }

    /**
     * Indica se os valores foram confirmados de alguma forma (tecla ou botão)
     * ou não.
     *
     * @return <code>true</code> se os valores digitados forma confirmado,
     * <code>false</code> caso contrário.
     */
    public boolean ok() {
        return ok;
    }

    /**
     * Define os campos
     */
    public void setCampoDoBanco(String[] campoBanco) {
        // The field list is sorted before it is offered in the Banco list and the function
        // dialogs.
        this.campos = campoBanco;
        StringUtil.ordenar(campos);
    }

    /**
     * Retorna todo o formato (cabeçalho, detalhes e rodapé) formatado da
     * seguinte forma:<br>
     *
     * <pre>
     * &lt;cabecalhoRodape&gt;
     *      &lt;cabecalho&gt;
     *          etc..
     *      &lt;/cabecalho&gt;
     *      &lt;linhas&gt;66&lt;/linhas&gt;
     *      &lt;colunas&gt;80&lt;/colunas&gt;
     *      &lt;cupom&gt;nao&lt;/cupom&gt;
     *      &lt;detalhe&gt;
     *          etc..
     *      &lt;/detalhe&gt;
     *      &lt;rodape&gt;
     *          etc..
     *      &lt;/rodape&gt;
     * &lt;/cabecalhoRodape&gt;
     * </pre>
     *
     * @return <code>String</code> com toda a formatação.
     */
    public String getCabecalhoRodape() {
        // The tags are written in the order cabecalho, linhas, colunas, cupom, detalhe, rodape,
        // all wrapped in one cabecalhoRodape tag. The cupom tag holds "sim" or "nao".
        StringBuilder bui = new StringBuilder(StringUtil.getTag("cabecalho", docFormatoCabecalho.getTexto()));
        bui.append(StringUtil.getTag("linhas", textLinhas.getText()));
        bui.append(StringUtil.getTag("colunas", textColunas.getText()));
        bui.append(StringUtil.getTag("cupom", checkCupom.isSelected() ? "sim" : "nao"));
        bui.append(StringUtil.getTag("detalhe", docDetalhes.getTexto()));
        bui.append(StringUtil.getTag("rodape", docRodape.getTexto()));
        return StringUtil.getTag("cabecalhoRodape", bui.toString());
    }

    /**
     * Define todo o formato previamente montado.<br>
     *
     * @param valor <code>String</code> com o formato.
     *
     */
    public void setCabecalhoRodape(String valor) {
        // A null value leaves every field as it is, so a failed or empty import changes nothing.
        if (valor != null) {
            valor = StringUtil.getValor(valor, "cabecalhoRodape");
            textLinhas.setText(StringUtil.getValor(valor, "linhas"));
            textColunas.setText(StringUtil.getValor(valor, "colunas"));
            checkCupom.setSelected(StringUtil.getBoolean(StringUtil.getValor(valor, "cupom")));
            docFormatoCabecalho.setTexto(StringUtil.getValor(valor, "cabecalho"));
            docRodape.setTexto(StringUtil.getValor(valor, "rodape"));
            docDetalhes.setTexto(StringUtil.getValor(valor, "detalhe"));
            // Blank lines or columns fall back to 66 lines and 80 columns. A missing tag yields
            // these defaults too.
            if (textLinhas.getText().trim().length() == 0) {
                textLinhas.setText("66");
            }
            if (textColunas.getText().trim().length() == 0) {
                textColunas.setText("80");
            }
            // In cupom mode the line and column fields stay disabled, as they do when the checkbox
            // is toggled.
            textLinhas.setEnabled(!checkCupom.isSelected());
            textColunas.setEnabled(!checkCupom.isSelected());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Object o = e.getSource();
            // Inserts an empty "[]" (expression) or "{}" (bars) pair into the last focused main
            // text. The caret goes to pos + 1, between the two characters. If the text was "ab"
            // with the caret at 1, it becomes "a[]b" with the caret at 2.
            if (o == buttonExpressao || o == buttonBarras) {
                if (ultimoTextPane != null) {
                    String str = "";
                    if (o == buttonExpressao) {
                        str = "[]";
                    } else {
                        str = "{}";
                    }
                    int pos = ultimoTextPane.getCaretPosition();
                    ultimoTextPane.getDocument().insertString(pos, str, null);
                    ultimoTextPane.setCaretPosition(pos + 1);
                    if (textExpressao.isEnabled()) {
                        ScreenUtil.requisitarFoco(textExpressao);
                    }
                    // Clearing the reference makes a second click do nothing until a main text
                    // gains focus again.
                    ultimoTextPane = null;
                }
                return;
            } /**
             * CHECK CUPOM*
             */
            else if (o == checkCupom) {
                textLinhas.setEnabled(!checkCupom.isSelected());
                textColunas.setEnabled(!checkCupom.isSelected());
                return;
            } /**
             * PRINCIPAIS*
             */
            else if (o == buttonOk || o == buttonCancelar) {
                // The flag is set only after validation. Cancel closes the dialog without checking the
                // expressions.
                ok = false;
                // If any expression has an error, the dialog stays open with the error shown.
                if (o == buttonOk && !validarExpressoes()) {
                    return;
                }
                ok = o == buttonOk;
                dispose();
                return;
            } else if (o == buttonExportar) {
                JFileChooser fc = ComponenteFactory.novoJFileChooser();
                fc.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Mapa", "map"));
                // The chosen path gets ".map" appended unless it already ends with it.
                if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    //salvar
                    StringUtil.escreverArquivoTexto(addExtensao(fc.getSelectedFile().getPath()),
                            getCabecalhoRodape());
                }
                return;
            } else if (o == buttonImportar) {
                JFileChooser fc = ComponenteFactory.novoJFileChooser();
                fc.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Mapa", "map"));
                if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    // The file contents go straight to setCabecalhoRodape, so a null result is
                    // ignored.
                    String tmp = StringUtil.lerArquivoTexto(fc.getSelectedFile().getPath());
                    setCabecalhoRodape(tmp);
                }
                return;
            } /**
             * DIALOGOS*
             */
            else if (o == buttonBanco) {
                DialogoLista dl = DialogoLista.novaInstancia(this, "Campos do banco");
                dl.setItens(campos);
                dl.setVisible(true);
                // Only a confirmed choice is inserted, at the caret of the expression pane.
                if (dl.ok()) {
                    int pos = textExpressao.getCaretPosition();
                    textExpressao.getDocument().insertString(pos, dl.getItemSelecionado(), null);
                    textExpressao.requestFocus();
                }
                return;
            } /**
             * ATRIBUTOS*
             */
            else if (o == buttonNegrito
                    || o == buttonItalico
                    || o == buttonSublinhado
                    || o == buttonSobrescrito
                    || o == buttonSubscrito
                    || o == buttonExpandido
                    || o == buttonComprimido
                    || o == buttonOitoLinhas
                    || o == buttonPassadaDupla) {
                // Formatting needs a main text that had focus, a non-empty selection, and neither
                // end of the selection inside a field.
                if (ultimoTextPane == null) {
                    return;
                }
                DocumentoRelatorio doc = (DocumentoRelatorio) ultimoTextPane.getDocument();
                int start = ultimoTextPane.getSelectionStart();
                int end = ultimoTextPane.getSelectionEnd();
                if (start == end || doc.contextoCampo(start) || doc.contextoCampo(end)) {
                    return;
                }
                // The index follows the button order: bold 0, italic 1, underline 2, superscript
                // 3, subscript 4, expanded 5, compressed 6, eight lines 7, double pass 8.
                // aplicarAtributo depends on this mapping.
                int tipo = 0;
                if (o == buttonNegrito) {
                    tipo = 0;
                } else if (o == buttonItalico) {
                    tipo = 1;
                } else if (o == buttonSublinhado) {
                    tipo = 2;
                } else if (o == buttonSobrescrito) {
                    tipo = 3;
                } else if (o == buttonSubscrito) {
                    tipo = 4;
                } else if (o == buttonExpandido) {
                    tipo = 5;
                } else if (o == buttonComprimido) {
                    tipo = 6;
                } else if (o == buttonOitoLinhas) {
                    tipo = 7;
                } else if (o == buttonPassadaDupla) {
                    tipo = 8;
                }
                doc.aplicarAtributo(tipo, start, end);
                // The selection is restored after the attribute is applied, so the same range
                // stays selected for the next button.
                ultimoTextPane.setSelectionStart(start);
                ultimoTextPane.setSelectionEnd(end);
                return;
            } else {
                DialogoFuncao df;
                // Only function buttons return a dialog. Any other source ends here without
                // action.
                if ((df = this.getDialogo(o)) != null) {
                    df.setCamposBanco(campos);
                    df.setVisible(true);
                    if (df.ok()) {
                        textExpressao.getDocument().insertString(textExpressao.getCaretPosition(), df.getExpressao(), null);
                        textExpressao.requestFocus();
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EditorDetalhes: 356");
        }
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        try {
            JTextPane text = (JTextPane) e.getSource();
            posCursor = text.getCaretPosition();
            //Atualiza o painel de expressão conforme a posição do cursor.
            if (!tratandoExpressao) {
                // The panel is emptied and given a blank title first. It is filled again only if
                // the caret sits on an expression.
                panelExpressao.removeAll();
                panelExpressao.setBorder(BorderFactory.createTitledBorder(" "));
                //Pega o tipo de documento
                docSelecionado = (DocumentoRelatorio) text.getDocument();
                StyledDocument sdoc = docSelecionado.getDocumentoExpressao(posCursor);
                if (sdoc instanceof AbstractEstiloDocumento) {
                    AbstractEstiloDocumento absDoc = (AbstractEstiloDocumento) sdoc;
                    // The sub-document is tied to the expression pane before it is shown there,
                    // and its tokens are highlighted afterwards.
                    absDoc.setTextComponent(textExpressao);
                    //Define
                    textExpressao.setStyledDocument(absDoc);
                    // The shared borderLayout instance is set again after removeAll, so the scroll
                    // pane can be added with BorderLayout.CENTER.
                    panelExpressao.setLayout(borderLayout);
                    panelExpressao.add(scrollExpressao, BorderLayout.CENTER);
                    panelExpressao.setBorder(BorderFactory.createTitledBorder("Expressão"));
                    absDoc.destacarTokens();
                }
                panelExpressao.revalidate();
                panelExpressao.repaint();
            }
            //Exibe a linha e a coluna
            if (text.hasFocus()) {
                int[] tmp = StringUtil.getLinhaColuna(text.getText(), posCursor, 10);
                if (text == textFormatoCabecalho) {
                    TitledBorder borda = (TitledBorder) panelFormatoCabecalho.getBorder();
                    borda.setTitle("Cabeçalho" + " [" + tmp[0] + "," + tmp[1] + "]");
                    panelFormatoCabecalho.repaint();
                } else if (text == textRodape) {
                    TitledBorder borda = (TitledBorder) panelRodape.getBorder();
                    borda.setTitle("Rodapé" + " [" + tmp[0] + "," + tmp[1] + "]");
                    panelRodape.repaint();
                } else if (text == textDetalhes) {
                    TitledBorder borda = (TitledBorder) panelDetalhes.getBorder();
                    borda.setTitle("Detalhes" + " [" + tmp[0] + "," + tmp[1] + "]");
                    panelDetalhes.repaint();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EditorDetalhes: 412");
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        Object o = e.getSource();
        //Controla o acionamento dos botões com referências
        if (o == textExpressao) {
            if (docSelecionado != null) {
                tratandoExpressao = true;
                docSelecionado.selecionarCampoExpressao(posCursor);
            }
            //Controle dos botões
            this.habilitarDesabilitar(true);
        } else if (o == textFormatoCabecalho
                || o == textRodape
                || o == textDetalhes) {
            //pega o texto que recebeu o foco e a posição do cursor
            JTextPane text = (JTextPane) o;
            int pos = text.getCaretPosition();
            // Removes the highlight left by the expression pane, then puts the caret back at the
            // position it had before.
            if (docSelecionado != null) {
                //Remove o destaque das regiões
                docSelecionado.removerSelecao();
                text.setCaretPosition(pos);
            }
            //Muda a referência do panelExpressão
            tratandoExpressao = false;
            ultimoTextPane = text;
            // muda os botões
            this.habilitarDesabilitar(false);
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Focus loss on any of the three main texts drops the line and column from its title.
        if (e.getSource() instanceof JTextPane) {
            JTextPane text = (JTextPane) e.getSource();
            if (text == textFormatoCabecalho) {
                TitledBorder borda = (TitledBorder) panelFormatoCabecalho.getBorder();
                borda.setTitle("Cabeçalho");
                panelFormatoCabecalho.repaint();
            } else if (text == textRodape) {
                TitledBorder borda = (TitledBorder) panelRodape.getBorder();
                borda.setTitle("Rodapé");
                panelRodape.repaint();
            } else if (text == textDetalhes) {
                TitledBorder borda = (TitledBorder) panelDetalhes.getBorder();
                borda.setTitle("Detalhes");
                panelDetalhes.repaint();
            }
        }
    }

    /**
     * <p>Este método é responsável por realizar a vilidação de cada expressão do cabeçalho e do
     * rodapé. Para possibilitar os testes com os Sintáticos estes devem ser AbstractEstiloDocumento,
     * no caso de não ser será ignorado.
     * </p>
     *
     * @return <code>true</code> se não existe problema nas expressões, <code>false</code> caso
     * contrário.
     * @throws Exception
     */
    public boolean validarExpressoes() throws Exception {
        // getDocumentos gives a flat array of pairs: the Integer position, then the document. The
        // loop walks pairs and ignores a trailing odd item. An empty array is valid.
        Object[] tmp = docFormatoCabecalho.getDocumentos();
        for (int i = 0; i <= tmp.length - 2; i += 2) {
            // Validation stops at the first error, so only one error is shown at a time.
            if (!validarDocumento(docFormatoCabecalho, tmp[i + 1], (Integer) tmp[i])) {
                return false;
            }
        }
        tmp = docRodape.getDocumentos();
        for (int i = 0; i <= tmp.length - 2; i += 2) {
            if (!validarDocumento(docRodape, tmp[i + 1], (Integer) tmp[i])) {
                return false;
            }
        }
        return true;
    }

    private boolean validarDocumento(DocumentoRelatorio docExp, Object doc, int pos) throws Exception {
        // Entries that are not AbstractEstiloDocumento are not analysed and count as valid.
        if (doc instanceof AbstractEstiloDocumento) {
            AbstractEstiloDocumento adoc = (AbstractEstiloDocumento) doc;
            //Realiza a análise sintática
            Sintatico sin = new Sintatico();
            try {
                //recebe a análise do documento
                sin.analisar(adoc.getText(0, adoc.getLength()));
            } catch (ExpressaoException e) {
                // The old field highlight is cleared before the error is highlighted, so only the
                // faulty field stays marked.
                if (docSelecionado != null) {
                    docSelecionado.removerSelecao();
                }
                //Seta o TextComponent novamente para permitir destacar
                textExpressao.setDocument(adoc);
                //destacar o erro aqui*
                adoc.destacarErro(e.pos);
                //Habilita propriedade de destacar um erro
                adoc.addChangeListener(eventoErro);
                //seleciona a região da campo expressao
                docExp.selecionarCampoExpressao(pos);
                //exibe no panel de erro
                labelErro.setText(" " + e.getMessage());
                //posiciona o caret no causador do erro
                textExpressao.setCaretPosition(e.pos);
                //D[a foco ao componente que contém textExpressao
                textExpressao.requestFocus();
                panelExpressao.revalidate();
                //Muda para poder passar no processo de destacar um erro
                docSelecionado = docExp;
                return false;
            }
        }
        return true;
    }

    /**
     * Habilita/Desabilita o estilo dos botões.
     *
     * @param focoExpressao indica se o foco está na expressão ou não.
     */
    private void habilitarDesabilitar(boolean focoExpressao) {
        //Com foco
        buttonBanco.setVisible(focoExpressao);
        buttonSe.setVisible(focoExpressao);
        buttonCopia.setVisible(focoExpressao);
        buttonVazio.setVisible(focoExpressao);
        buttonZero.setVisible(focoExpressao);
        buttonExtenso.setVisible(focoExpressao);
        buttonTamanho.setVisible(focoExpressao);
        buttonNumero.setVisible(focoExpressao);
        buttonData.setVisible(focoExpressao);
        buttonSomaData.setVisible(focoExpressao);
        buttonCaracter.setVisible(focoExpressao);
        buttonCaracterESC.setVisible(focoExpressao);
        //Sem foco
        buttonExpressao.setVisible(!focoExpressao);
        buttonBarras.setVisible(!focoExpressao);
        buttonNegrito.setVisible(!focoExpressao);
        buttonItalico.setVisible(!focoExpressao);
        buttonSublinhado.setVisible(!focoExpressao);
        buttonSobrescrito.setVisible(!focoExpressao);
        buttonSubscrito.setVisible(!focoExpressao);
        buttonExpandido.setVisible(!focoExpressao);
        buttonComprimido.setVisible(!focoExpressao);
        buttonOitoLinhas.setVisible(!focoExpressao);
        buttonPassadaDupla.setVisible(!focoExpressao);
    }

    /**
     * Iniciar o formulário.
     */
    private void iniciar() {
        JPanel panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
        Font fonte = new Font("Monospaced", Font.PLAIN, 11);
        //Layout Manager
        this.setSize(new Dimension(730, 550));
        this.setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        //
        getContentPane().add(panelArea, BorderLayout.CENTER);
        getContentPane().add(panelSul, BorderLayout.SOUTH);
        //
        panelArea.add(panelCentral, BorderLayout.CENTER);
        panelArea.add(panelLeste, BorderLayout.EAST);
        panelArea.add(labelErro, BorderLayout.SOUTH);
        //Panel central
        panelCentral.add(panelFormatoCabecalho);
        //
        panelDetalhes.add(new JScrollPane(textDetalhes), BorderLayout.CENTER);
        panelDetalhes.setBorder(BorderFactory.createTitledBorder("Detalhes"));
        panelDetalhes.setPreferredSize(new Dimension(580, 110));
        panelCentral.add(panelDetalhes);
        //Formata JTextField
        textLinhas.setPreferredSize(new Dimension(70, 22));
        textColunas.setPreferredSize(new Dimension(70, 22));
        // These inserts at indexes 0 to 4 place lines, columns and cupom ahead of the section
        // panels already added to the flow.
        panelCentral.add(labelLinhas, 0);
        panelCentral.add(textLinhas, 1);
        panelCentral.add(labelColunas, 2);
        panelCentral.add(textColunas, 3);
        panelCentral.add(checkCupom, 4);
        //
        textRodape.setFont(fonte);
        textRodape.addFocusListener(this);
        textRodape.addCaretListener(this);
        //
        panelRodape.setBorder(BorderFactory.createTitledBorder("Rodapé"));
        panelRodape.add(new JScrollPane(textRodape), BorderLayout.CENTER);
        panelRodape.setPreferredSize(new Dimension(580, 110));
        panelCentral.add(panelRodape);
        //
        panelCentral.add(panelExpressao);
        //Panel Leste
        panelLeste.setPreferredSize(new Dimension(120, 10));
        //
        panelLeste.add(buttonBanco);
        panelLeste.add(buttonSe);
        panelLeste.add(buttonCopia);
        panelLeste.add(buttonVazio);
        panelLeste.add(buttonZero);
        //
        panelLeste.add(buttonExtenso);
        panelLeste.add(buttonTamanho);
        panelLeste.add(buttonNumero);
        panelLeste.add(buttonData);
        panelLeste.add(buttonSomaData);
        panelLeste.add(buttonCaracter);
        panelLeste.add(buttonCaracterESC);
        //
        panelLeste.add(buttonExpressao);
        panelLeste.add(buttonBarras);
        //
        panelLeste.add(buttonNegrito);
        panelLeste.add(buttonItalico);
        panelLeste.add(buttonSublinhado);
        panelLeste.add(buttonSobrescrito);
        panelLeste.add(buttonSubscrito);
        panelLeste.add(buttonExpandido);
        panelLeste.add(buttonComprimido);
        panelLeste.add(buttonOitoLinhas);
        panelLeste.add(buttonPassadaDupla);
        //Panel Sul
        panelSul.add(panelAux, BorderLayout.EAST);
        panelSul.setBorder(BorderFactory.createEtchedBorder());
        //
        panelAux.add(buttonOk);
        panelAux.add(buttonCancelar);
        //Panel
        panelSul.add(panelAux = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3)), BorderLayout.CENTER);
        panelAux.add(buttonExportar);
        panelAux.add(buttonImportar);
        //
        panelFormatoCabecalho.add(new JScrollPane(textFormatoCabecalho), BorderLayout.CENTER);
        panelFormatoCabecalho.setPreferredSize(new Dimension(580, 110));
        panelFormatoCabecalho.setBorder(BorderFactory.createTitledBorder("Cabeçalho"));
        //
        panelExpressao.setPreferredSize(new Dimension(580, 90));
        panelExpressao.setBorder(BorderFactory.createTitledBorder(" "));
        //
        textDetalhes.setFont(fonte);
        textDetalhes.addFocusListener(this);
        textDetalhes.addCaretListener(this);
        //
        textFormatoCabecalho.setFont(fonte);
        textFormatoCabecalho.addFocusListener(this);
        textFormatoCabecalho.addCaretListener(this);
        //
        textExpressao.setFont(fonte);
        textExpressao.addFocusListener(this);
        //
        buttonOk.addActionListener(this);
        buttonCancelar.addActionListener(this);
        buttonExportar.addActionListener(this);
        buttonImportar.addActionListener(this);
        //
        labelErro.setForeground(Color.red);
        labelErro.setPreferredSize(new Dimension(10, 30));
        //
        buttonOk.setMnemonic('O');
        buttonCancelar.setMnemonic('C');
        //Formata
        Insets margens = new Insets(3, 3, 3, 3);
        Dimension tamanho = new Dimension(110, 25);
        //
        Component[] c = panelLeste.getComponents();
        for (int i = 0; i < c.length; i++) {
            JButton b = (JButton) c[i];
            b.setMargin(margens);
            b.setPreferredSize(tamanho);
            b.setHorizontalAlignment(JButton.LEFT);
            b.addActionListener(this);
        }
        //
        habilitarDesabilitar(false);
    }

    /**
     * Retorna o Dialogo referente ao botão.
     *
     * @param botao botão acionado.
     * @return o diálogo da função do botão, ou nulo se o botão não tiver função.
     */
    // Controle dos Dialogo
    private DialogoFuncao getDialogo(Object botao) {
        // Each function button maps to a fixed factory code. Any other source returns null.
        if (botao == buttonSe) {
            return DialogoFuncaoFactory.criarDialogoFuncao(
                    0,
                    this);
        } else if (botao == buttonCopia) {
            return DialogoFuncaoFactory.criarDialogoFuncao(
                    1,
                    this);
        } else if (botao == buttonVazio) {
            return DialogoFuncaoFactory.criarDialogoFuncao(
                    2,
                    this);
        } else if (botao == buttonZero) {
            return DialogoFuncaoFactory.criarDialogoFuncao(
                    3,
                    this);
        } else if (botao == buttonExtenso) {
            return DialogoFuncaoFactory.criarDialogoFuncao(
                    4,
                    this);
        } else if (botao == buttonTamanho) {
            return DialogoFuncaoFactory.criarDialogoFuncao(
                    5,
                    this);
        } else if (botao == buttonNumero) {
            return DialogoFuncaoFactory.criarDialogoFuncao(
                    6,
                    this);
        } else if (botao == buttonData) {
            return DialogoFuncaoFactory.criarDialogoFuncao(
                    7,
                    this);
        } else if (botao == buttonSomaData) {
            return DialogoFuncaoFactory.criarDialogoFuncao(
                    8,
                    this);
        } else if (botao == buttonCaracter) {
            return DialogoFuncaoFactory.criarDialogoFuncao(
                    12,
                    this);
        } else if (botao == buttonCaracterESC) {
            return DialogoFuncaoFactory.criarDialogoFuncao(
                    13,
                    this);
        }
        return null;
    }

    /**
     * Adiciona .map a o nome do arquivo de exportação.
     *
     * @param arquivo nome do arquivo.
     * @return nome do arquivo formatado.
     */
    private String addExtensao(String arquivo) {
        // The check is case-sensitive. "mapa" becomes "mapa.map", "mapa.map" is kept, and
        // "mapa.MAP" becomes "mapa.MAP.map". A null path is returned unchanged.
        if (arquivo != null && !arquivo.endsWith(".map")) {
            arquivo = arquivo + ".map";
        }
        return arquivo;
    }
}
