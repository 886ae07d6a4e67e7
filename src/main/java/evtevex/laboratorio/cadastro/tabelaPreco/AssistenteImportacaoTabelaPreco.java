/*
 * A three-step Swing wizard that reads an Excel sheet, lets the user map its columns to price
 * fields, and builds the list of exams whose price-table values change. Step 1 loads the chosen
 * .xls or .xlsx into a grid whose column 0 holds the row index and whose other columns carry
 * letter headers. Step 2 asks which letter holds each field and the first row to use. Step 3 reads
 * the configured exams through AssistenteImportacaoTabelaPrecoDao, matches them to file rows by
 * AMB code and shows the current and new values. The isTabelaCBHPM flag picks the mode: CBHPM
 * reads percentual, porte and custo and recomputes the total, while CH reads one CH value.
 * passoAtivo and the shared grid model tie the buttons and step views together, and
 * getExamesAtualizados exposes the result once Importar hides the panel and its dialog.
 */
package evtevex.laboratorio.cadastro.tabelaPreco;

import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.PorteTabelaCBHPM;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.excel.Excel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JOptionPane;

public class AssistenteImportacaoTabelaPreco extends FrmPadrao implements ActionListener {

    /**
     * Result of step 3, rebuilt each time step 3 is entered and emptied by Cancelar. The same exam
     * objects returned by the DAO are stored here after their new values are set on them.
     */
    private List<TabelaPrecoExame> examesAtualizados = new ArrayList<>();
    /**
     * Fixed for the life of the wizard; it decides which column fields step 2 asks for, which
     * checks run and which changes table step 3 shows.
     */
    private boolean isTabelaCBHPM = false;

    /**
     * Null layout, so every component placed here needs the explicit setBounds calls in montarTela
     * to appear.
     */
    private JPanel painelCentral = new JPanel(null);
    private JPanel painelBotoes  = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JTextField textArquivo = new JTextField();
    private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);
    private JButton buttonAnterior = ComponenteFactory.novoJButton("Anterior", 'a', this);
    private JButton buttonProximo  = ComponenteFactory.novoJButton("Próximo", 'r', this);
    /**
     * Grid of the loaded sheet; replaced on each successful load, and step 3 reads cell values
     * from it by column index.
     */
    private ModeloGridTable modelo = new ModeloGridTable(new String[0]);
    private JTable tableTabelaPreco = new JTable(modelo);

    private ModeloGridTable modeloModificacoesCBHPM = new ModeloGridTable(new String[] {"Código", "Mat.","Exame","Cód. AMB","% atual","% novo","Porte atual","Porte novo","Custo atual","Custo novo","Total atual","Total novo"});
    private JTable tableModificacoesCBHPM = new JTable(modeloModificacoesCBHPM);
    private ModeloGridTable modeloModificacoesCH = new ModeloGridTable(new String[] {"Código", "Mat.","Exame","Cód. AMB","Valor atual","Valor novo"});
    private JTable tableModificacoesCH = new JTable(modeloModificacoesCH);

    private JScrollPane scrollPanelCBHPM;
    private JScrollPane scrollPanelCH;
    private JScrollPane scrollPanel;

    private JLabel comp = new JLabel(" Bem-vindo ao assistente para configuração e importação da tabela de preços de exames: ");
    private JLabel labelArquivo = new JLabel("Informe o arquivo que será importado: ");
    private JLabel labelColunaArquivos = new JLabel("Para cada dado abaixo, informe a sua respectiva coluna no arquivo:");
    private JLabel labelDadosImportados = new JLabel("Dados que serão importados:");
    private JLabel labelCodigoAMB = new JLabel("Código/AMB:");
    private JTextField textCodigoAMB = new JTextField();
    private JLabel labelPercentual = new JLabel("Percentual:");
    private JTextField textPercentual = new JTextField();
    private JLabel labelPorte = new JLabel("Porte:");
    private JTextField textPorte = new JTextField();
    private JLabel labelCusto = new JLabel("Custo:");
    private JTextField textCustos = new JTextField();
    private JLabel labelLinhasImportadas = new JLabel("Importar os dados à partir da linha:");
    private TTextField textLinhasImportadas = new TTextField( 12, TTextField.INTEIRO);
    private JLabel labelValorCH = new JLabel("Valor CH:");
    private JTextField textValorCH = new JTextField();
    private JButton buttonBuscaArquivos =  ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    /**
     * Current step: 0 while the screen is being built and after Cancelar, then 1 to 3. The
     * visibility helpers read it to set the button caption and enable Anterior.
     */
    private int passoAtivo = 0;

    private String tabelaPreco, filial;

    private List<TabelaPrecoExame> collect;

    private JDialog modalAssistenteImportacaoTabelaPreco;

    /**
     * Same as the constructor; the dialog passed in is hidden together with this panel on Cancelar
     * and on Importar.
     */
    public static AssistenteImportacaoTabelaPreco novaInstancia(JDialog modalAssistenteImportacaoTabelaPreco, boolean isTabelaCBHPM,  String filial, String tabelaPreco) {
        return new AssistenteImportacaoTabelaPreco(modalAssistenteImportacaoTabelaPreco, isTabelaCBHPM, filial, tabelaPreco);
    }

    /**
     * The fields are set before montarTela because the step-1 view already reads isTabelaCBHPM to
     * decide which step-2 fields to hide.
     */
    public AssistenteImportacaoTabelaPreco(JDialog modalAssistenteImportacaoTabelaPreco, boolean isTabelaCBHPM,  String filial, String tabelaPreco) {
        this.isTabelaCBHPM = isTabelaCBHPM;
        this.filial = filial;
        this.tabelaPreco = tabelaPreco;
        this.modalAssistenteImportacaoTabelaPreco = modalAssistenteImportacaoTabelaPreco;
        montarTela();
    }

    private void montarTela() {

        setLayout(new BorderLayout());
        painelCentral.setFocusable(false);
        painelCentral.setBorder(ScreenUtil.criarBordaVazia());
        add(painelCentral, BorderLayout.CENTER);
        add(painelBotoes, BorderLayout.SOUTH);

        comp.setBounds(5, 25, 800, 20);

        labelArquivo.setBounds(5, 150, 800, 20);
        buttonBuscaArquivos.setBounds(555, 170, 25, 20);
        textArquivo.setSize(new Dimension(550, 20));
        textArquivo.setBounds(5, 170, 550, 20);
        textArquivo.setEnabled(false);

        painelCentral.add(comp);
        painelCentral.add(labelArquivo);
        painelCentral.add(textArquivo);
        painelCentral.add(buttonBuscaArquivos);

        labelDadosImportados.setBounds(5, 5, 200, 30);
        scrollPanel = new JScrollPane(tableTabelaPreco);
        scrollPanel.setBounds(5, 30, 624, 320);

        labelColunaArquivos.setBounds(5, 350, 500, 30);
        labelCodigoAMB.setBounds(5, 375, 100, 30);
        textCodigoAMB.setBounds(90, 380, 75, 20);
        labelPercentual.setBounds(5, 400, 100, 30);
        textPercentual.setBounds(90, 405, 75, 20);
        labelPorte.setBounds(205, 375, 100, 30);
        textPorte.setBounds(255, 380, 75, 20);
        labelCusto.setBounds(205, 400, 100, 30);
        textCustos.setBounds(255, 405, 75, 20);
        labelLinhasImportadas.setBounds(5, 425, 300, 30);
        textLinhasImportadas.setBounds(255, 430, 75, 20);

        // The CH field shares its position with the percentual field; only one of them is made
        // visible, according to isTabelaCBHPM.
        textValorCH.setBounds(90, 405, 75, 20);
        labelValorCH.setBounds(5, 400, 100, 30);

        scrollPanelCBHPM = new JScrollPane(tableModificacoesCBHPM);
        scrollPanelCBHPM.setBounds(5, 30, 624, 320);

        scrollPanelCH = new JScrollPane(tableModificacoesCH);
        scrollPanelCH.setBounds(5, 30, 624, 320);

        painelCentral.add(scrollPanel);
        painelCentral.add(scrollPanelCH);
        painelCentral.add(scrollPanelCBHPM);
        painelCentral.add(labelCodigoAMB);
        painelCentral.add(labelColunaArquivos);
        painelCentral.add(labelCusto);
        painelCentral.add(labelLinhasImportadas);
        painelCentral.add(labelPercentual);
        painelCentral.add(labelPorte);
        painelCentral.add(labelValorCH);
        painelCentral.add(textCodigoAMB);
        painelCentral.add(textCustos);
        painelCentral.add(textLinhasImportadas);
        painelCentral.add(textPercentual);
        painelCentral.add(textPorte);
        painelCentral.add(textValorCH);
        painelCentral.add(labelDadosImportados);

        painelBotoes.add(buttonCancelar);
        painelBotoes.add(buttonAnterior);
        painelBotoes.add(buttonProximo);

        // passoAtivo is still 0 here, so the helpers skip the caption changes tied to a step.
        // Próximo stays disabled until a file loads without error.
        visualizarPrimeiroPasso();
        buttonAnterior.setEnabled(false);
        buttonProximo.setEnabled(false);
        passoAtivo = 1;

        Funcoes.criaBarraDescricao(   this,
                "Importação da Tabela de Preços",
                "Configuração para importação da tabela de preços de exames",
                "cadastros/cad_tab_preco.jpg" );

        buttonBuscaArquivos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getArquivoParaImportacao();
            }
        });

        buttonCancelar.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Resetting the step and emptying the result list means a hidden wizard reports no
                // exams to import after a cancel.
                passoAtivo = 0;
                setVisible(false);
                modalAssistenteImportacaoTabelaPreco.setVisible(false);
                examesAtualizados = new ArrayList<>();
            }
        });

        buttonProximo.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {

                // On step 2 the fields required by the current mode are checked before moving on.
                // Column letters and the start row are checked later, in visualizarTerceiroPasso.
                if (passoAtivo == 2) {

                    buttonProximo.setText("Próximo");

                    if (Funcoes.textoVazio(textCodigoAMB.getText())
                            || Funcoes.textoVazio(textLinhasImportadas.getText())
                            || (!isTabelaCBHPM && Funcoes.textoVazio(textValorCH.getText()))
                            || (isTabelaCBHPM &&
                                (Funcoes.textoVazio(textCustos.getText())
                                || Funcoes.textoVazio(textPercentual.getText())
                                || Funcoes.textoVazio(textPorte.getText())))) {

                        Funcoes.mensagem(Laboratorio.getInstancia(), "Deve ser informado todos os dados solicitados!", Funcoes.MENSAGEM_AVISO);
                        return;
                    }

                    // visualizarTerceiroPasso may step passoAtivo back to 2 if the mapped columns
                    // are out of range, leaving step 2 on screen.
                    passoAtivo++;
                    habilitarVisualizacaoPassos();

                } else if (passoAtivo == 3) {

                    // Only exams with both porte values filled count as changed, and the
                    // comparison ignores case. YES_OPTION from the confirmation closes the
                    // wizard with the list as it is; any other answer keeps step 3 open. Closing
                    // hides both this panel and the dialog that holds it.
                    if (examesAtualizados.stream()
                            .anyMatch(a -> (!Funcoes.textoVazio(a.getPorteAtual()) && !Funcoes.textoVazio(a.getPorteNovo())) && !a.getPorteAtual().equalsIgnoreCase(a.getPorteNovo()))) {
                        // Funcoes.mensagem's return value is compared with JOptionPane.YES_OPTION,
                        // so a question dialog returns the JOptionPane option the user picked.
                        if (Funcoes.mensagem(Laboratorio.getInstancia(), "Existem valores com o porte diferente do atual. Deseja atualizar mesmo assim? ", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                            setVisible(false);
                            modalAssistenteImportacaoTabelaPreco.setVisible(false);
                            return;
                        }
                    } else {
                        setVisible(false);
                        modalAssistenteImportacaoTabelaPreco.setVisible(false);
                    }
                } else {
                    // Only step 1 reaches this branch while the wizard is in use, because Próximo
                    // starts disabled and is enabled by a successful load.
                    passoAtivo++;
                    habilitarVisualizacaoPassos();
                }
            }
        });

        buttonAnterior.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // From step 3 this shows step 2 again with its fields as typed; from step 2 it
                // shows step 1. Anterior is disabled on step 1.
                passoAtivo--;
                habilitarVisualizacaoPassos();
            }
        });
    }

    /**
     * Shows the view for passoAtivo; any other value leaves the screen unchanged.
     */
    private void habilitarVisualizacaoPassos() {
        if (passoAtivo == 1) {
            visualizarPrimeiroPasso();

        } else if (passoAtivo == 2) {
            visualizarSegundoPasso();

        } else if (passoAtivo == 3) {
            visualizarTerceiroPasso();
        }
    }

    /**
     * Loads the chosen sheet into modelo. Every row keeps its list index in column 0, and
     * spreadsheet cells follow from column 1 on. The splash is shown while reading and is always
     * removed in the finally block.
     */
    public void getArquivoParaImportacao() {

        JFileChooser chooser = new JFileChooser();

        String extensaoXLS = "Arquivo XLS (.xls)";
        String extensaoXLSX = "Arquivo XLSX (.xlsx)";
        String extensao;
        String nomeArquivo = "";

        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter(extensaoXLSX, "xlsx"));
        // The XLS filter is set last, so it is the active filter when the dialog opens.
        chooser.setFileFilter(ComponenteFactory.novoFileFilter(extensaoXLS, "xls"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // Cancelling the dialog leaves the grid and the path field unchanged.
        if(chooser.showSaveDialog(chooser) == JFileChooser.APPROVE_OPTION) {

            SplashMensagem splash = SplashMensagem.getInstancia(getTopLevelAncestor());
            splash.mostrar("Aguarde... validando as colunas existentes no arquivo...");

            // The reader is chosen from the active filter's description, not from the file name,
            // so an .xlsx picked while the XLS filter is active is read as .xls.
            extensao = chooser.getFileFilter().getDescription().equals(extensaoXLS) ? ".xls" : ".xlsx";
            nomeArquivo = chooser.getSelectedFile().getAbsolutePath();
            textArquivo.setText(nomeArquivo);
            File file = new File(chooser.getSelectedFile().getPath());

            try {

                // Both Excel readers return one list of cell objects per row.
                List<List<Object>> xls = extensao.equalsIgnoreCase(".xlsx") ? Excel.lerXlsxAt(file, 0, true) : Excel.lerAt(file, 0);

                // If the rows differ in width, a warning is shown and the grid, the path field's
                // new text aside, keeps its previous content with Próximo unchanged.
                if (validaQuantidadeColunas(xls)) {

                    int[] tamanho = new int[1];
                    // For an empty sheet colunas is 0 and the loop never runs, so the previous
                    // model stays in the table and tamanho keeps its one-entry default.
                    int colunas = xls.stream().mapToInt(List::size).max().orElse(0);
                    for (int i = 0; i < xls.size(); i++) {

                        if (i == 0) {
                            // A new model replaces the previous one on every load. The header and
                            // widths come from the size of the widest row.
                            modelo = new ModeloGridTable(getCabecalho(colunas));
                            tamanho = getTamanhoColunas(colunas);
                        }

                        // Every row gets the widest row's cells, so an empty row has blank cells.
                        String[] valores = new String[colunas + 1];
                        Arrays.fill(valores, "");

                        // This index is the number the user types as the start row, and step 3
                        // loops from that same model row. For example, entering 1 skips row 0,
                        // which is often a header.
                        valores[0] = String.valueOf(i);

                        for (int j = 0; j < xls.get(i).size(); j++) {
                            // A null cell makes toString throw NullPointerException, which the
                            // first catch below turns into the warning about rows and cell values.
                            String valor = xls.get(i).get(j).toString();
                            valores[j + 1] = valor;
                        }

                        modelo.addLine(valores);
                    }

                    // The table gets the new model only after all rows are added, and the widths
                    // are applied after that.
                    tableTabelaPreco.setModel(modelo);
                    modelo.setColumnSize(tamanho, tableTabelaPreco);
                    // Enabling Próximo here is what unlocks step 2; a failed load leaves it as it
                    // was.
                    buttonProximo.setEnabled(true);
                }

            } catch (NullPointerException n) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não é possível importar o arquivo informado, verifique as linhas e valores informados nas células.\n" +
                        "Pode ser necessário criar um novo arquivo.", Funcoes.MENSAGEM_AVISO);

            } catch (Exception ex) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Falha ao importar o arquivo.\nMensagem: " + ex.getMessage(), Funcoes.MENSAGEM_AVISO);

            } finally {
                // Runs on success and on every caught failure, so the splash never stays on
                // screen.
                splash.apagar();
            }
        }
    }

    /**
     * Requires every row to have the width of the first non-empty row. Leading empty rows pass
     * because colunas stays 0 until a row with cells sets it; an empty row after that fails. An
     * empty list passes.
     */
    private boolean validaQuantidadeColunas(List<List<Object>> tabela) {

        int colunas = 0;

        for (int i = 0; i < tabela.size(); i++) {

            if (colunas == 0) {
                colunas = tabela.get(i).size();
            }

            // Example: rows of sizes 4, 4, 3 set colunas to 4 and fail on the third row, showing
            // the warning with no parent window.
            if (colunas != tabela.get(i).size()) {
                Funcoes.mensagem(null, "Valores inválidos para importação!", Funcoes.MENSAGEM_AVISO);
                return false;
            }
        }

        return true;
    }

    /**
     * Width array for the grid: the row-number column gets 50 and each letter column gets 0. For
     * size 3 the result is {50, 0, 0, 0}.
     */
    private int[] getTamanhoColunas(int size) {

        int[] tamanho = new int[size + 1];

        tamanho[0] = 50;
        for (int i = 0; i < size; i++) {
            tamanho[i + 1] = 0;
        }

        return tamanho;
    }

    /**
     * Each view method shows one step's components and hides the others.
     */
    private void visualizarPrimeiroPasso() {
        setVisibleElementosPrimeiroPasso(true);
        setVisibleElementosSegundoPasso(false);
        setVisibleElementosTerceiroPasso(false);
    }

    private void visualizarSegundoPasso() {
        setVisibleElementosPrimeiroPasso(false);
        setVisibleElementosSegundoPasso(true);
        setVisibleElementosTerceiroPasso(false);
    }

    /**
     * Maps the column letters to model indices and validates them and the start row. On success it
     * shows step 3 and fills the changes table for the current mode; on failure it warns, removes
     * the splash and moves passoAtivo back to 2 without changing what is on screen.
     */
    private void visualizarTerceiroPasso() {

        SplashMensagem splash = SplashMensagem.getInstancia(getTopLevelAncestor());
        splash.mostrar("Aguarde a importação das colunas...");

        // Includes the row-number column, so a sheet with three data columns gives 4.
        int qtdeColunas = modelo.getColumnCount();

        // Only the first character of each field is read. The +1 skips the row-number column,
        // matching getCabecalho, which puts the header letters from column 1 on. Fields that do
        // not apply to the mode get -1.
        int colunaAMB = Funcoes.getPosicaoAlfabeto(textCodigoAMB.getText().charAt(0)) + 1;
        int colunaCustos = isTabelaCBHPM ? Funcoes.getPosicaoAlfabeto(textCustos.getText().charAt(0)) + 1 : -1;
        int colunaPercentual = isTabelaCBHPM ? Funcoes.getPosicaoAlfabeto(textPercentual.getText().charAt(0)) + 1 : -1;
        int colunaPorte = isTabelaCBHPM ? Funcoes.getPosicaoAlfabeto(textPorte.getText().charAt(0)) + 1 : -1;
        int colunaCH = !isTabelaCBHPM ? Funcoes.getPosicaoAlfabeto(textValorCH.getText().charAt(0)) + 1 : -1;

        // A result of 0 means the letter lookup returned -1. colunaX+1 > qtdeColunas rejects any
        // index at or past the column count: with qtdeColunas 4, index 3 is accepted and 4 is
        // rejected.
        if (
                (isTabelaCBHPM && (colunaAMB == 0 || colunaAMB+1 > qtdeColunas
                    || colunaCustos == 0 || colunaCustos+1 > qtdeColunas
                    || colunaPercentual == 0 || colunaPercentual+1 > qtdeColunas
                    || colunaPorte == 0 || colunaPorte+1 > qtdeColunas))
                ||
                (!isTabelaCBHPM && (colunaAMB == 0 || colunaAMB+1 > qtdeColunas
                        || colunaCH == 0 || colunaCH+1 > qtdeColunas))
                        || Integer.valueOf(textLinhasImportadas.getText()) > modelo.getRowCount()
        ) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Colunas selecionadas inválidas", Funcoes.MENSAGEM_AVISO);
            splash.apagar();
            // Undoes the increment made by the Próximo handler, so the next click validates step 2
            // again.
            passoAtivo--;

        } else {

            // Step 2 is hidden before step 3 is shown because hiding step 2 disables Anterior and
            // showing step 3 enables it again.
            setVisibleElementosPrimeiroPasso(false);
            setVisibleElementosSegundoPasso(false);
            setVisibleElementosTerceiroPasso(true);

            // Fresh exam objects come from the DAO on every entry to step 3, and both change
            // tables are cleared, so going back and forward does not pile up rows.
            List<TabelaPrecoExame> examesConfigurados = AssistenteImportacaoTabelaPrecoDao.getExamesConfigurados(filial, tabelaPreco);
            examesAtualizados = new ArrayList<>();
            modeloModificacoesCH.clear();
            modeloModificacoesCBHPM.clear();

            // CBHPM also needs the porte values of this table, keyed by porte name, to price each
            // exam.
            if (isTabelaCBHPM) {

                dadosAImportarCBHPM(examesConfigurados, AssistenteImportacaoTabelaPrecoDao.getValoresPorte(filial, tabelaPreco));

            } else {

                dadosAImportarCH(examesConfigurados);
            }

            splash.apagar();
            setVisibleElementosTerceiroPasso(true);
        }
    }

    /**
     * Fills the CH changes table. Every cell of the CH column from the start row must pass
     * StringUtil.validaNumero. The first cell that fails shows one warning and ends the method,
     * leaving the table and examesAtualizados empty. Exams without an AMB code are listed but are
     * not added to examesAtualizados.
     */
    private void dadosAImportarCH(List<TabelaPrecoExame> examesConfigurados) {

        modeloModificacoesCH.setColumnSize(new int[] {70, 50, 200, 90, 75, 75}, tableModificacoesCH);
        tableModificacoesCH.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        int colunaAMB = Funcoes.getPosicaoAlfabeto(textCodigoAMB.getText().charAt(0)) + 1;
        int colunaValorCH = Funcoes.getPosicaoAlfabeto(textValorCH.getText().charAt(0)) + 1;

        boolean numericoNao = false;

        // tableTabelaPreco shows modelo, so its row count is the model's.
        for (int i = Integer.valueOf(textLinhasImportadas.getText()); i < tableTabelaPreco.getRowCount(); i++) {
            if (!StringUtil.validaNumero(modelo.getValueAt(i, colunaValorCH).toString())) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Coluna de Valor deve ser numérica", Funcoes.MENSAGEM_AVISO);
                numericoNao = true;
                break;
            }
        }

        if (numericoNao) {
            return;
        }

        examesConfigurados.stream()
            .filter(a -> Funcoes.textoVazio(a.getCodigoAmb()))
            .forEach(semAMB -> {

                modeloModificacoesCH.addLine(new Object[]{
                        semAMB.getCodigoExame(),
                        semAMB.getAbreviacaoMaterial(),
                        semAMB.getDescricaoExame(),
                        "",
                        Funcoes.formataDecimal(semAMB.getValorCHAtual()),
                        Funcoes.formataDecimal(semAMB.getValorCHNovo()),
                });
            });

        // Rows with an empty code or CH value are skipped. Every saved exam whose code matches is
        // updated with the row's value.
        for (int i = Integer.valueOf(textLinhasImportadas.getText()); i < tableTabelaPreco.getRowCount(); i++) {

            // Dots and dashes are removed from both sides and case is ignored, so 40.30.101-0 in
            // the file matches 40301010 saved on an exam.
            String codigoAMBArquivo = removeMascaraAMB((modelo.getValueAt(i, colunaAMB)).toString());
            String valorCH = modelo.getValueAt(i, colunaValorCH).toString();

            if (Funcoes.textoVazio(codigoAMBArquivo) || Funcoes.textoVazio(valorCH)) {
                continue;
            }


            // One AMB code can match several configured exams, and each of them is updated. If two
            // file rows carry the same code, the same objects are updated twice, so the later
            // row's value wins and the exam appears twice in the list and the table.
            List<TabelaPrecoExame> examesSalvosAMB =
                    examesConfigurados.stream()
                            .filter(a -> a.getCodigoAmb() != null && removeMascaraAMB(a.getCodigoAmb()).equalsIgnoreCase(codigoAMBArquivo))
                            .collect(Collectors.toList());

            for (TabelaPrecoExame salvos : examesSalvosAMB) {
                // The value is parsed from the cell text, which the numeric check above has
                // already accepted.
                salvos.setValorCHNovo(new Double(valorCH));
                examesAtualizados.add(salvos);

                modeloModificacoesCH.addLine(new Object[]{
                        salvos.getCodigoExame(),
                        salvos.getAbreviacaoMaterial(),
                        salvos.getDescricaoExame(),
                        salvos.getCodigoAmb(),
                        Funcoes.formataDecimal(salvos.getValorCHAtual()),
                        Funcoes.formataDecimal(salvos.getValorCHNovo()),
                });
            }
        }

    }

    /**
     * Returns the live list; it is replaced, not cleared, on Cancelar and on each entry to step 3.
     */
    public List<TabelaPrecoExame> getExamesAtualizados() {
        return this.examesAtualizados;
    }

    /**
     * Fills the CBHPM changes table. Exams without an AMB code are listed first and, unlike the CH
     * mode, also added to examesAtualizados with their values unchanged. Matching file rows then
     * set new custo, percentual and porte, and a new total is computed from them.
     */
    private void dadosAImportarCBHPM(List<TabelaPrecoExame> examesConfigurados, Map<String, Double> valoresPorte) {

        int colunaAMB = Funcoes.getPosicaoAlfabeto(textCodigoAMB.getText().charAt(0)) + 1;
        int colunaCustos = Funcoes.getPosicaoAlfabeto(textCustos.getText().charAt(0)) + 1;
        int colunaPercentual = Funcoes.getPosicaoAlfabeto(textPercentual.getText().charAt(0)) + 1;
        int colunaPorte = Funcoes.getPosicaoAlfabeto(textPorte.getText().charAt(0)) + 1;

        modeloModificacoesCBHPM.setColumnSize(new int[] {70, 50, 180, 90, 50, 50, 80, 80, 80, 80, 80, 80}, tableModificacoesCBHPM);
        tableModificacoesCBHPM.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        examesConfigurados.stream()
            .filter(a -> Funcoes.textoVazio(a.getCodigoAmb()))
            .forEach(semAMB -> {

                modeloModificacoesCBHPM.addLine(new Object[]{
                        semAMB.getCodigoExame(),
                        semAMB.getAbreviacaoMaterial(),
                        semAMB.getDescricaoExame(),
                        "",
                        Funcoes.formataDecimal(semAMB.getPercentualAtual()),
                        Funcoes.formataDecimal(semAMB.getPercentualNovo()),
                        semAMB.getPorteAtual(),
                        semAMB.getPorteNovo(),
                        Funcoes.formataDecimal(semAMB.getCustoAtual()),
                        Funcoes.formataDecimal(semAMB.getCustoNovo()),
                        Funcoes.formataDecimal(semAMB.getTotalAtual()),
                        Funcoes.formataDecimal(semAMB.getTotalNovo()),
                });

                examesAtualizados.add(semAMB);
            });

        boolean numericoNao = false;

        // The cost column and every filled percentual cell are checked. Each bad row shows its own
        // message, and any bad row skips the whole update loop while the exams without AMB stay listed.
        for (int i = Integer.valueOf(textLinhasImportadas.getText()); i < tableTabelaPreco.getRowCount(); i++) {
            String valorCH = modelo.getValueAt(i, colunaCustos).toString();
            String percentual = modelo.getValueAt(i, colunaPercentual).toString();
            if (!StringUtil.validaNumero(valorCH)
                    || (!Funcoes.textoVazio(percentual) && !StringUtil.validaNumero(percentual))) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Coluna de Valor deve ser numérica", Funcoes.MENSAGEM_AVISO);
                numericoNao = true;
            }
        }

        if (!numericoNao) {

            for (int i = Integer.valueOf(textLinhasImportadas.getText()); i < tableTabelaPreco.getRowCount(); i++) {

                String codigoAMBArquivo = removeMascaraAMB((modelo.getValueAt(i, colunaAMB)).toString());
                String valorCusto = modelo.getValueAt(i, colunaCustos).toString();
                String valorPercentual = modelo.getValueAt(i, colunaPercentual).toString();
                String porte = modelo.getValueAt(i, colunaPorte).toString();

                // A row is skipped when any mapped cell is empty or when its porte text is not an
                // exact key of valoresPorte. The key lookup is case-sensitive, while the porte
                // comparison made when importing ignores case.
                if (Funcoes.textoVazio(codigoAMBArquivo)
                        || Funcoes.textoVazio(valorCusto)
                        || Funcoes.textoVazio(valorPercentual)
                        || Funcoes.textoVazio(porte)
                        || !valoresPorte.containsKey(porte)) {
                    continue;
                }

                // Same matching as the CH mode: dots and dashes are removed and case is ignored,
                // and a repeated code updates the same exams again, with the later row winning.
                List<TabelaPrecoExame> examesSalvosAMB =
                        examesConfigurados.stream()
                                .filter(a -> a.getCodigoAmb() != null && removeMascaraAMB(a.getCodigoAmb()).equalsIgnoreCase(codigoAMBArquivo))
                                .collect(Collectors.toList());

                for (TabelaPrecoExame salvos : examesSalvosAMB) {

                    salvos.setCustoNovo(Double.valueOf(valorCusto));
                    salvos.setPercentualNovo(Double.valueOf(valorPercentual));
                    salvos.setPorteNovo(porte);
                    // The porte value comes from the table's own porte map, not from the file.
                    salvos.setValorPorteNovo(valoresPorte.get(porte).doubleValue());

                    PorteTabelaCBHPM p = new PorteTabelaCBHPM(salvos.getPorteNovo(), salvos.getValorPorteNovo());
                    // The total is computed by TabelaPrecoUtil from the new percentual and custo,
                    // the exam's UCO value and the new porte with its value, all passed as text
                    // from String.valueOf.
                    salvos.setTotalNovo(TabelaPrecoUtil.calculaTotalExameTipoCBHPM(
                            String.valueOf(salvos.getPercentualNovo()),
                            String.valueOf(salvos.getCustoNovo()),
                            String.valueOf(salvos.getValorUCO()), p
                    ));

                    // Only exams that got new values here are added, next to the exams without an
                    // AMB code added above.
                    examesAtualizados.add(salvos);
                    modeloModificacoesCBHPM.addLine(new Object[]{
                            salvos.getCodigoExame(),
                            salvos.getAbreviacaoMaterial(),
                            salvos.getDescricaoExame(),
                            salvos.getCodigoAmb(),
                            Funcoes.formataDecimal(salvos.getPercentualAtual()),
                            Funcoes.formataDecimal(salvos.getPercentualNovo()),
                            salvos.getPorteAtual(),
                            salvos.getPorteNovo(),
                            Funcoes.formataDecimal(salvos.getCustoAtual()),
                            Funcoes.formataDecimal(salvos.getCustoNovo()),
                            Funcoes.formataDecimal(salvos.getTotalAtual()),
                            Funcoes.formataDecimal(salvos.getTotalNovo()),
                    });
                }
            }
        }

        tableModificacoesCBHPM.setModel(modeloModificacoesCBHPM);

    }

    /**
     * Removes every dot and dash so formatted and plain codes compare equal, for example 4.03-0
     * becomes 4030.
     */
    private String removeMascaraAMB(String codigo) {
        return codigo.replace(".", "").replace("-", "");
    }

    /**
     * Shows only the changes table of the current mode and always hides the other one. The table
     * is made taller than in step 2 because the column fields below it are hidden.
     */
    private void setVisibleElementosTerceiroPasso(boolean visible) {
        // The caption becomes Importar and Anterior is enabled only when step 3 is really active,
        // not when the view is merely being hidden.
        if (passoAtivo == 3) {
            buttonProximo.setText("Importar");
            buttonAnterior.setEnabled(true);
        }

        if (!isTabelaCBHPM) {
            scrollPanelCBHPM.setVisible(false);
            scrollPanelCH.setVisible(visible);
            tableModificacoesCBHPM.setVisible(false);
            tableModificacoesCH.setVisible(visible);
            scrollPanelCH.setBounds(5, 30, 624, 420);

        } else {
            scrollPanelCBHPM.setVisible(visible);
            scrollPanelCH.setVisible(false);
            tableModificacoesCBHPM.setVisible(visible);
            tableModificacoesCH.setVisible(false);
            scrollPanelCBHPM.setBounds(5, 30, 624, 420);
        }
    }

    /**
     * Only the caption depends on the step; the file field and its button follow the visible flag.
     */
    private void setVisibleElementosPrimeiroPasso(boolean visible) {
        if (passoAtivo == 1) {
            buttonProximo.setText("Próximo");
        }
        textArquivo.setVisible(visible);
        buttonBuscaArquivos.setVisible(visible);
        comp.setVisible(visible);
        labelArquivo.setVisible(visible);
    }

    /**
     * Shows the loaded grid and the column fields of the current mode, always hiding the fields of
     * the other mode.
     */
    private void setVisibleElementosSegundoPasso(boolean visible) {
        if (passoAtivo == 2) {
            buttonProximo.setText("Próximo");
            buttonAnterior.setEnabled(true);
        }

        scrollPanel.setVisible(visible);
        // Anterior follows this view's visibility, which disables it on step 1. Step 3 enables it
        // again afterwards.
        buttonAnterior.setEnabled(visible);
        tableTabelaPreco.setVisible(visible);
        labelColunaArquivos.setVisible(visible);
        labelCodigoAMB.setVisible(visible);
        labelColunaArquivos.setVisible(visible);
        textCodigoAMB.setVisible(visible);
        textLinhasImportadas.setVisible(visible);
        labelLinhasImportadas.setVisible(visible);
        textLinhasImportadas.setVisible(visible);
        labelDadosImportados.setVisible(visible);

        if (!isTabelaCBHPM) {
            textValorCH.setVisible(visible);
            labelValorCH.setVisible(visible);

            labelCusto.setVisible(false);
            labelPercentual.setVisible(false);
            labelPorte.setVisible(false);
            textCustos.setVisible(false);
            textPercentual.setVisible(false);
            textPorte.setVisible(false);

        } else {
            labelCusto.setVisible(visible);
            labelPercentual.setVisible(visible);
            labelPorte.setVisible(visible);
            textCustos.setVisible(visible);
            textPercentual.setVisible(visible);
            textPorte.setVisible(visible);

            textValorCH.setVisible(false);
            labelValorCH.setVisible(false);
        }
    }

    // A primeira coluna mostra o número da linha; as demais recebem letras como numa planilha
    private String[] getCabecalho(int size) {
        // One entry more than size, since column 0 holds the row index. For size 3 the result is a
        // blank header followed by the first three letters of Funcoes.alfabeto.
        String[] cabecalho = new String[size + 1];
        cabecalho[0] = " ";

        char[] copyOfRangeAlfabeto = Arrays.copyOfRange(Funcoes.alfabeto, 0, size);
        for (int i = 0; i < copyOfRangeAlfabeto.length; i++) {
            cabecalho[i + 1] = String.valueOf(copyOfRangeAlfabeto[i]);
        }

        return cabecalho;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

}
