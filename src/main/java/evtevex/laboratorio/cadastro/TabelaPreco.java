/*
 * Maintains exam price tables of the default branch (Variaveis.filialPadrao): a header row in
 * tabelaprecoexames, its CBHPM porte rows in tabelaprecoexamesporte, and per-exam price rows in
 * detalhetabelapreco or, when ParametrosGerais.getPrecoMetodologia() is on, in
 * detalhetabelaprecometodologia. The form moves between status 1 (after cancel, save or delete), 2
 * (set by novo) and 3 (set by editar), and controlaCampos derives enablement from it; a record is
 * loaded only when the code field loses focus. Changes from the price dialogs, the porte dialog
 * and the import wizard build up in memory and reach the database only in salvar, which commits
 * with Conexao.arquivaSQL or undoes with Conexao.anulaSQL. The three copy actions in the popup
 * menu write and commit on their own, apart from salvar.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.TabelaANS;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.cadastro.tabelaPreco.AssistenteImportacaoTabelaPrecoDao;
import evtevex.laboratorio.cadastro.tabelaPreco.HistoricoPrecos;
import evtevex.laboratorio.cadastro.tabelaPreco.ModalAssistenteExportacaoTabelaPreco;
import evtevex.laboratorio.cadastro.tabelaPreco.ModalAssistenteImportacaoTabelaPreco;
import evtevex.laboratorio.cadastro.tabelaPreco.TabelaPrecoExame;
import evtevex.model.enums.EnumTabServico;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoMetodologiaVO;
import evtevex.model.vo.cadastro.TabelaPrecoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.tabelaPreco.PrecosAlterados;
import evtevex.model.vo.cadastro.tabelaPreco.TabelaPrecoExameUsuarioVO;
import evtevex.service.cadastro.TabelaPrecoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JOptionPane;

/**
 * Registration form for a price table. It is its own listener for the buttons, menu items and
 * checkbox built through ComponenteFactory. The copy, history, import and export buttons use
 * separate anonymous listeners that are set up in jbInit.
 */
public class TabelaPreco extends FrmCadPadrao implements ActionListener {

    /**
     * Base value of the table, with five decimal places. It is shown with the pattern "0.00000" on
     * load, stored as tpe_valorch through Funcoes.limpaDecimal, and validaCampos requires it
     * before saving.
     */
    private TTextField txtPrecoExame = new TTextField(10, TTextField.DECIMAL, 5);
    private JLabel labelCodigo = new JLabel("Código:");
    private TTextField txtCodigo = new TTextField(5, TTextField.INTEIRO);
    private TTextField txtDescricao = new TTextField(80);
    private JLabel labelDescricao = new JLabel("Descrição:");
    private JLabel labelExame = new JLabel("Exame:");
    private TTextField txtMoeda = new TTextField(3);
    private JLabel labelMoeda = new JLabel("Moeda:");
    private JLabel labelANS = new JLabel("Padrão ANS:");
    /**
     * Items come from TabelaANS.TiposTabela.getTipos(). salvar and getTabelaPreco store a code
     * only when the selected item is a TiposTabela instance; any other selection is saved as an
     * empty string.
     */
    private JComboBox comboANS = new JComboBox(TabelaANS.TiposTabela.getTipos());
    /**
     * Marks the table as CBHPM. It decides whether UCO and portes apply, which price dialog
     * alterarPrecos opens, which imported value is used as cost, and whether percentual and porte
     * columns are written per exam.
     */
    private JCheckBox checkCBHPM = ComponenteFactory.novoJCheckBox("Tabela CBHPM", this);
    /**
     * Optional UCO value with two decimals. salvar stores it as null when the field is empty, and
     * getTabelaPreco uses 0.0 in that case.
     */
    private TTextField textUCO = new TTextField(8, TTextField.DECIMAL, 2);
    private JLabel labelCBHPM = ComponenteFactory.novoJLabel("UCO:", 'U', null, textUCO);
    private JButton buttonCopiar = new JButton("Copiar de...");
    private JButton buttonPrecos = ComponenteFactory.novoJButton("Preços", 'r', this);
    private JButton buttonPorte = ComponenteFactory.novoJButton("Portes", 't', this);
    private JButton buttonHistorico = ComponenteFactory.novoJButton("Histórico", 'h', this);
    private JButton buttonImportar = ComponenteFactory.novoJButton("Importar", 'm', this);
    private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'e', this);
    private JPanel panelBotoesPrecos = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * Pending per-exam price changes. Null means nothing is pending: limparCampos resets it to
     * null, and alterarPrecos turns an empty result back into null. It is filled by alterarPrecos
     * or criaImportacao, checked by validaCampos for CBHPM tables, and written by salvar.
     */
    private ArrayList<PrecosAlterados> precosAlterados = null;
    /**
     * Porte rows of a CBHPM table held in memory. They are loaded from the database on focusLost,
     * filled with adicionaPortesPadroes when empty, replaced by the porte dialog, and written by
     * salvar according to each porte's situation.
     */
    private ArrayList<PorteTabelaCBHPM> portes = new ArrayList<PorteTabelaCBHPM>();
    /**
     * Popup menu shown under buttonCopiar with the three copy actions. Its items send their events
     * to actionPerformed.
     */
    private JPopupMenu menu = new JPopupMenu();
    private JMenuItem itemCopiarDe = ComponenteFactory.novoJMenuItem(menu, "Copiar de...", this);
    private JMenuItem itemCopiarCodigoDe = ComponenteFactory.novoJMenuItem(menu, "Copiar códigos de...", this);
    private JMenuItem itemCopiarValorDe = ComponenteFactory.novoJMenuItem(menu, "Copiar valores de...", this);
    /**
     * Code of the last table saved, handed to the surrounding search through
     * getRetornoParaPesquisa. It stays empty until a save reaches the end of its try block.
     */
    private String retornoParaPesquisa = "";
    private JLabel labelTabServico = new JLabel("Tab. Serviço:");
    /**
     * salvar casts the selected item straight to EnumTabServico, so the combo must always hold one
     * of the enum values. limparCampos selects index 0.
     */
    private JComboBox comboTabServico = new JComboBox(EnumTabServico.values());
    /**
     * Exams returned by the import wizard. salvar hands them to
     * AssistenteImportacaoTabelaPrecoDao.atualizaExames and then clears the list.
     */
    List<TabelaPrecoExame> examesAtualizados;

    /**
     * Registers the permission module codes for access, insert, edit and delete. The access code
     * comes from the static getModuloAcesso, so both places use the same value.
     */
    @Override
    public void defineAcessos() {
        setModuloAcesso(this.getModuloAcesso());
        setModuloInsere(Long.parseLong("0101700201"));
        setModuloEdita(Long.parseLong("0101700202"));
        setModuloApaga(Long.parseLong("0101700203"));
    }

    /**
     * Builds the interface. An exception from jbInit is shown through ErrorLogger and not
     * rethrown, so construction always completes, possibly with a partly built panel. The
     * upper-case setting is applied afterwards to the finished component tree.
     */
    public TabelaPreco() {

        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "TabelaPreco (60)");
        }
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());

    }

    /**
     * Lays out every component with absolute bounds on painelCentral and wires the listeners.
     * controlaCampos runs before the components are added, so the enable and visibility rules for
     * the starting status apply from the first display.
     */
    public void jbInit() throws Exception {
        this.setName("TabelaPreco");
        txtPrecoExame.setToolTipText("Valor padrão do exame a ser utilizado nos convênios");
        txtPrecoExame.setName("txtPrecoExame");
        this.setLabelDescricao("Cadastro de tabela de preços de exames");
        this.setLabelFormulario("Cadastro de tabela de preços");
        this.setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_tab_preco.jpg"));
        labelCodigo.setLabelFor(txtCodigo);
        labelCodigo.setBounds(new Rectangle(7, 9, 55, 14));
        txtCodigo.setText("");
        txtCodigo.setName("txtCodigo");
        txtCodigo.setBounds(new Rectangle(82, 7, 69, 20));
        txtDescricao.setBounds(new Rectangle(82, 28, 800, 20));
        txtDescricao.setName("txtDescricao");
        txtDescricao.setText("");
        txtMoeda.setBounds(new Rectangle(413, 49, 69, 20));
        txtMoeda.setName("txtMoeda");
        txtMoeda.clear();
        labelDescricao.setBounds(new Rectangle(7, 30, 63, 14));
        labelDescricao.setLabelFor(txtDescricao);
        labelDescricao.setDisplayedMnemonic('R');
        labelExame.setBounds(new Rectangle(7, 51, 50, 14));
        txtPrecoExame.setBounds(new Rectangle(82, 49, 120, 20));
        txtPrecoExame.setName("txtPrecoExame");
        labelMoeda.setBounds(new Rectangle(365, 51, 50, 14));
        checkCBHPM.setBounds(new Rectangle(770, 7, 150, 20));
        checkCBHPM.setName("checkCBHPM");
        labelCBHPM.setBounds(new Rectangle(770, 51, 50, 14));
        textUCO.setBounds(new Rectangle(812, 49, 70, 20));
        textUCO.setName("textUCO");
        labelANS.setBounds(7, 73, 80, 14);
        comboANS.setBounds(82, 71, 800, 20);
        comboANS.setName("comboANS");
        panelBotoesPrecos.setBounds(new Rectangle(400, 110, 482, 35));
        labelTabServico.setBounds(7, 92, 82, 20);
        comboTabServico.setBounds(82, 92, 800, 20);
        panelBotoesPrecos.setBounds(new Rectangle(400, 112, 482, 35));
        controlaCampos();

        painelCentral.add(labelCodigo);
        painelCentral.add(labelDescricao);
        painelCentral.add(txtCodigo);
        painelCentral.add(txtDescricao);
        painelCentral.add(labelExame);
        painelCentral.add(txtPrecoExame);
        painelCentral.add(txtMoeda);
        painelCentral.add(labelMoeda);
        painelCentral.add(labelANS);
        painelCentral.add(comboANS);
        painelCentral.add(labelTabServico);
        painelCentral.add(comboTabServico);
        painelCentral.add(textUCO);
        painelCentral.add(labelCBHPM);
        painelCentral.add(checkCBHPM);

//        ############ ADICIONA JPANEL QUE CONTÉM OS BOTÕES DE PREÇOS
        painelCentral.add(panelBotoesPrecos);
        panelBotoesPrecos.add(buttonImportar);
        buttonImportar.setName("buttonImportar");
        panelBotoesPrecos.add(buttonExportar);
        buttonExportar.setName("buttonExportar");
        panelBotoesPrecos.add(buttonHistorico);
        buttonHistorico.setName("buttonHistorico");
        panelBotoesPrecos.add(buttonCopiar);
        buttonCopiar.setName("buttonCopiar");
        panelBotoesPrecos.add(buttonPrecos);
        buttonPrecos.setName("buttonPrecos");
        panelBotoesPrecos.add(buttonPorte);
        buttonPorte.setName("buttonPorte");

//        ############ ADICIONA LISTENERS
        txtCodigo.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                // Blank or non-numeric text skips the query entirely and leaves the form as it
                // was.
                if (txtCodigo.getText().trim().length() > 0 && Funcoes.isNumeric(txtCodigo.getText().trim())) {
                    Statement st = Conexao.getStatement();
                    try {
                        // If no statement is available, nothing is loaded and no message is shown.
                        // The finally block still closes the statement.
                        if (st != null) {
                            StringBuffer buf = new StringBuffer("select tpe_descricao, tpe_valorch, tpe_moeda, ");
                            buf.append("tpe_tabelaans, tpe_tipocbhpm, tpe_uco, tpe_tabservicotiss ");
                            buf.append("from tabelaprecoexames where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and tpe_codigo = ");
                            buf.append(txtCodigo.getText());
                            ResultSet rs = Conexao.executeQuery(st, buf.toString());
                            if (rs.next()) {
                                txtDescricao.setText(rs.getString("tpe_descricao"));
                                txtPrecoExame.setText(rs.getString("tpe_valorch") == "null" ? "" : Funcoes.formataDecimal("0.00000", rs.getDouble("tpe_valorch")));
                                txtMoeda.setText(rs.getString("tpe_moeda"));
                                checkCBHPM.setSelected(rs.getBoolean("tpe_tipocbhpm"));
                                // A UCO that is SQL null, or the text "null", leaves the field
                                // empty. Any other value is formatted with the field's own decimal
                                // mask.
                                textUCO.setText(rs.getString("tpe_uco") != null && !rs.getString("tpe_uco").equals("null") ? Funcoes.formataDecimal(textUCO.getMaskDecimal(), rs.getDouble("tpe_uco")) : "");
                                String tabelaANS = rs.getString("tpe_tabelaans");
                                if (!Funcoes.textoVazio(tabelaANS)) {
                                    comboANS.setSelectedItem(TabelaANS.TiposTabela.getTipo(tabelaANS));
                                } else {
                                    comboANS.setSelectedItem("");
                                }
                                String tabServico = rs.getString("tpe_tabservicotiss");
                                // When the stored service table code is empty, the combo keeps its
                                // current selection, which is index 0 after limparCampos.
                                if (!Funcoes.textoVazio(tabServico)) {
                                    comboTabServico.setSelectedItem(EnumTabServico.getEnum(tabServico));
                                }

                                // checkCBHPMPressionado enables UCO and shows the porte button,
                                // but it also adds the default portes when the list is empty. The
                                // clear right after discards those so the stored rows win, and the
                                // defaults come back only if the table has no porte rows.
                                if (checkCBHPM.isSelected()) {
                                    checkCBHPMPressionado();
                                    portes.clear();
                                    // The same buffer and statement are reused for the porte
                                    // query. The header row has already been read completely, so
                                    // replacing its ResultSet loses nothing.
                                    buf.delete(0, buf.length());
                                    buf.append("select tpp_porte, tpp_valor ");
                                    buf.append("from tabelaprecoexamesporte ");
                                    buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
                                    buf.append(" and tpe_codigo = ").append(txtCodigo.getText());
                                    buf.append(" order by tpp_porte ");
                                    rs = Conexao.executeQuery(st, buf.toString());
                                    while (rs.next()) {
                                        portes.add(new PorteTabelaCBHPM(rs.getString("tpp_porte"), rs.getDouble("tpp_valor")));
                                    }
                                    if (portes.size() == 0) {
                                        adicionaPortesPadroes();
                                    }
                                }
                                // Once a record is loaded, the key field is locked for the rest of
                                // the edit.
                                txtCodigo.setEnabled(false);
                            } else {
                                // An unknown code drops the form back to status 1. controlaCampos
                                // then disables the inputs and hides the advanced buttons.
                                Funcoes.mensagem(TabelaPreco.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
                                setStatus(1);
                                controlaCampos();
                            }
                        }
                    } catch (SQLException sqlex) {
                        ErrorLogger.mostraMensagem(TabelaPreco.this, sqlex.getMessage(), sqlex.getStackTrace(), "TabelaPreco");
                    } finally {
                        Conexao.fecharStatement(st);
                    }
                }
            }
        });

        // The copy menu opens only when the code field holds a number, which means a table is
        // loaded. It is placed just below the button, in the coordinates of the button's parent.
        buttonCopiar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!Funcoes.isNumeric(txtCodigo.getText())) {
                    return;
                }
                menu.show(buttonCopiar.getParent(), buttonCopiar.getX(), buttonCopiar.getY() + buttonCopiar.getHeight());
            }
        });

        // History is shown only for a numeric code, which is the table whose history
        // HistoricoPrecos loads.
        buttonHistorico.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!Funcoes.isNumeric(txtCodigo.getText())) {
                    return;
                }
                mostrarHistorico();
            }
        });

        buttonImportar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                criaImportacao();
            }
        });

        buttonExportar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                criaExportacao();
            }
        });
    }

    /**
     * Opens the export wizard for the current table, passing the CBHPM flag, the branch and the
     * code. Nothing is read back from the wizard afterwards.
     */
    private void criaExportacao() {
        ModalAssistenteExportacaoTabelaPreco assistente = new ModalAssistenteExportacaoTabelaPreco(
                this.getTopLevelAncestor(), checkCBHPM.isSelected(), Variaveis.filialPadrao, txtCodigo.getText());
        assistente.setVisible(true);
    }

    /**
     * Runs the import wizard and merges the exams it changed into precosAlterados, so salvar
     * writes them along with any edits made by hand. The results are read right after setVisible
     * returns, so this depends on the wizard blocking until it is closed.
     */
    private void criaImportacao() {
        ModalAssistenteImportacaoTabelaPreco assistente = new ModalAssistenteImportacaoTabelaPreco(
                this.getTopLevelAncestor(), checkCBHPM.isSelected(), Variaveis.filialPadrao, txtCodigo.getText());
        assistente.setVisible(true);

        if (assistente.getOK()
                && assistente.getExamesAtualizados() != null
                && assistente.getExamesAtualizados().size() > 0) {

            // Kept for salvar, which passes these exams to atualizaExames after writing the price
            // rows.
            examesAtualizados = assistente.getExamesAtualizados();

            // se ainda não tiver alterado nenhum preço
            if (precosAlterados == null) {
                precosAlterados = new ArrayList();
                //busca os dados dos preços do exame baseado nos exames que o usuário importou
                if (!ParametrosGerais.getPrecoMetodologia()) {
                    precosAlterados = AssistenteImportacaoTabelaPrecoDao.buscaDadosPreco(
                            Integer.valueOf(this.txtCodigo.getText()), this.checkCBHPM.isSelected());
                } else {
                    precosAlterados = AssistenteImportacaoTabelaPrecoDao.buscaDadosPrecoMetodologia(
                            Integer.valueOf(this.txtCodigo.getText()), this.checkCBHPM.isSelected());
                }
            }

            for (TabelaPrecoExame exame : examesAtualizados) {
                // For CBHPM tables the imported custoNovo becomes the cost. Otherwise valorCHNovo
                // is used.
                Double valor = this.checkCBHPM.isSelected() ? exame.getCustoNovo() : exame.getValorCHNovo();
                PrecosAlterados exameAlterado = new PrecosAlterados();
                exameAlterado.setCodigoAMB(exame.getCodigoAmb());
                exameAlterado.setCodigoExame(exame.getCodigoExame());
                exameAlterado.setValorCusto(valor);
                exameAlterado.setSituacaoPreco(2);
                exameAlterado.setPercentual(exame.getPercentualNovo());
                exameAlterado.setPorte(exame.getPorteNovo());
                exameAlterado.setProibido(exame.getProibido());
                exameAlterado.setDescricaoExame(exame.getDescricaoExame());
                exameAlterado.setDescricaoMetodologia(exame.getDescricaoMetodologia());

                // The material description is looked up through the DAO, once for each imported
                // exam.
                DadosMaterial materialExame = new DadosMaterial(exame.getCodigoMaterial(), AssistenteImportacaoTabelaPrecoDao.obterDadosMaterial(exame.getCodigoMaterial()), false, false);
                exameAlterado.setMaterial(materialExame);

                // verifica se o exame já está na lista dos exames que terão os preços atualizados
                // se estiver, substitui pelo exame atualizado
                // se não estiver, apenas adiciona na lista
                int posicaoExame = IntStream.range(0, precosAlterados.size())
                        .filter(i -> exame.getCodigoAmb().equals(precosAlterados.get(i).getCodigoAMB()))
                        .findFirst().orElse(-1);

                if (posicaoExame >= 0) {
                    precosAlterados.set(posicaoExame, exameAlterado);
                    continue;
                }

                precosAlterados.add(exameAlterado);
            }
        }
    }

    /**
     * Opens the price history of the code currently in the field.
     */
    private void mostrarHistorico() {
        HistoricoPrecos historicoPrecos = HistoricoPrecos.novaInstancia(this.getTopLevelAncestor(), txtCodigo.getText());
        historicoPrecos.setVisible(true);
    }

    /**
     * Opens the table search and, on a choice, only puts its code into the field. Focus returns to
     * the field either way, and the record itself is loaded by the focusLost listener when focus
     * leaves it. The return value tells callers whether a table was picked.
     */
    private boolean pesquisar() {
        Hashtable resultado = Pesquisas.tabelaPreco(this.getTopLevelAncestor(), false);
        boolean retorno = resultado != null;
        if (retorno) {
            this.txtCodigo.setText(resultado.get("tpe_codigo").toString());
        }
        txtCodigo.requestFocus();
        return retorno;
    }

    /**
     * Discards the form only after a yes answer. Any other answer keeps the current status and
     * data.
     */
    @Override
    public void cancelar() {
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
    }

    /**
     * Clearing first keeps no data from a previous record. Status 3 enables the code field, so the
     * chosen code can be loaded on focus loss.
     */
    @Override
    public void editar() {
        limparCampos();
        if (pesquisar()) {
            setStatus(3);
            controlaCampos();
            txtCodigo.grabFocus();
        }
    }

    /**
     * Deletes the header row of the chosen table after a confirmation. Status goes back to 1
     * before the delete, but the code stays in the field because controlaCampos does not clear
     * text. The delete is committed with arquivaSQL; on failure it is undone with anulaSQL and the
     * error is shown, and a failure of those two calls is ignored.
     */
    @Override
    public void excluir() {
        limparCampos();
        if (pesquisar() && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            setStatus(1);
            controlaCampos();
            try {
                Statement statement = Conexao.getStatement();
                if (statement != null) {
                    SalvaDados salvar = new SalvaDados("tabelaprecoexames", SalvaDados.DELETE);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("tpe_codigo", 2, false, true, txtCodigo.getText());
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaTabelaPreco());
                    Conexao.arquivaSQL();
                }
            } catch (Exception ex) {
                try {
                    Conexao.anulaSQL();
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "TabelaPreco");
                } catch (Exception e) {
                }
            }
        }
        // The form is cleared whether or not the deletion happened or was confirmed.
        limparCampos();
    }

    /**
     * In status 1 the form closes at once. In the other statuses it closes only after a yes answer
     * to the question.
     */
    @Override
    public void fechar() {
        if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            setVisible(false);
        }
    }

    /**
     * Status 2 enables the data fields but keeps the code field disabled. salvar takes the new
     * code from a database sequence.
     */
    @Override
    public void novo() {
        limparCampos();
        setStatus(2);
        controlaCampos();
        txtDescricao.grabFocus();
    }

    // converte a situação do porte na operação de gravação correspondente
    private int acaoPorSituacao(int situacao) {
        if (situacao == 4) {
            return 1;
        } else if (situacao == 3) {
            return 2;
        } else if (situacao == 2) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Writes the whole form in one unit of work: the header, then for a new table a key-only row
     * for every exam/material combination, then the portes, the pending price changes, the
     * imported exams and a creation note. It commits at the end, or undoes everything on the first
     * exception. In both cases the form is cleared and returned to status 1.
     */
    @Override
    public void salvar() {
        // validaCampos may also open the price dialog and stop the save. In that case nothing is
        // written.
        if (!validaCampos()) {
            return;
        }
        // Read once, so every detail write in this call goes to the same table.
        boolean precoMetodologia = ParametrosGerais.getPrecoMetodologia();
        // statement carries the sequence, the header write and the read of exam combinations.
        // stInserir carries the per-row writes of details, portes and prices.
        Statement statement = Conexao.getStatement();
        Statement stInserir = Conexao.getStatement();
        SplashMensagem splash = SplashMensagem.getInstancia(this);
        // Without a statement nothing is saved and the form keeps its state. The splash is still
        // hidden and both statements are closed below.
        if (statement != null) {
            try {
                String codigo = txtCodigo.getText();
                // A new table gets its code from the sequence of tabelaprecoexames. An edit reuses
                // the code held in the field.
                if (getStatus() == 2) {
                    codigo = DBUtil.getSequencia(statement, "tabelaprecoexames", true);
                }
                SalvaDados salvar = new SalvaDados("tabelaprecoexames", getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);
                // Automatic quoting is turned off, so text values are passed through
                // getTextDBEscape or StringUtil.textoDBEscape before being added.
                salvar.setAdicionarAspasSimplesString(false);
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("tpe_codigo", 2, false, true, codigo);
                salvar.adicionaCampo("tpe_descricao", 0, true, false, txtDescricao.getTextDBEscape());
                salvar.adicionaCampo("tpe_valorch", 2, true, false, Funcoes.limpaDecimal(txtPrecoExame.getText()));
                salvar.adicionaCampo("tpe_uco", 2, true, false, Funcoes.textoVazio(textUCO.getText()) ? null : Funcoes.limpaDecimal(textUCO.getText()));
                salvar.adicionaCampo("tpe_tipocbhpm", 4, true, false, checkCBHPM.isSelected());
                salvar.adicionaCampo("tpe_moeda", 0, true, false, txtMoeda.getTextDBEscape());
                String tabelaANS = "";
                if (comboANS.getSelectedItem() instanceof TabelaANS.TiposTabela) {
                    tabelaANS = ((TabelaANS.TiposTabela) comboANS.getSelectedItem()).codigo;
                }
                salvar.adicionaCampo("tpe_tabelaans", 0, true, false, StringUtil.textoDBEscape(tabelaANS));
                String tabServico = ((EnumTabServico) comboTabServico.getSelectedItem()).getCodigo();
                salvar.adicionaCampo("tpe_tabservicotiss", 0, true, false, StringUtil.textoDBEscape(tabServico));

                // The history entry is built from the form values through getTabelaPreco and is
                // recorded before the header is written.
                new TabelaPrecoService().registrarHistorico(getTabelaPreco(codigo));

                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaTabelaPreco(), "tabelaprecoexames", Integer.parseInt(codigo));

                // A new table gets a row for each exam, material and, with methodology pricing,
                // methodology combination of the branch in examematcoleta. Only the key columns
                // are filled, so the rows exist before any price is set.
                if (getStatus() == 2) {
                    splash.mostrar("Adicionando exames à nova tabela...");

                    StringBuilder buf = new StringBuilder(
                            "select exa_codigo, mco_codigo, met_codigo from examematcoleta where fil_codigo = ");
                    buf.append(Variaveis.filialPadrao);

                    ResultSet rsAddExames = Conexao.executeQuery(statement, buf.toString());
                    // All rows are read into memory and the ResultSet is closed before any insert
                    // starts.
                    ArrayList<ExameTemporario> examesTemporarios = new ArrayList<ExameTemporario>();

                    while (rsAddExames.next()) {
                        examesTemporarios.add(new ExameTemporario(rsAddExames.getString("exa_codigo"), rsAddExames.getInt("mco_codigo"), rsAddExames.getInt("met_codigo")));
                    }

                    Conexao.fecharResultSet(rsAddExames);
                    salvar.setTabela("detalhetabelapreco");
                    if (precoMetodologia) {
                        salvar.setTabela("detalhetabelaprecometodologia");
                    }
                    salvar.setOperacao(SalvaDados.INSERT);

                    // limpar empties the field list, so the key fields are added again for every
                    // exam.
                    for (ExameTemporario exm : examesTemporarios) {
                        salvar.limpar();
                        salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                        salvar.adicionaCampo("tpe_codigo", 2, false, true, codigo);
                        salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(exm.exame));
                        salvar.adicionaCampo("mco_codigo", 2, false, true, exm.material);
                        if (precoMetodologia) {
                            salvar.adicionaCampo("met_codigo", 2, false, true, exm.metodologia);
                        }
                        DBUtil.gravaAutoCopia(stInserir, salvar, "fil_codigo", ParametrosGerais.getCopiaTabelaPreco());
                    }
                    examesTemporarios.clear();
                    splash.apagar();
                }

                // salvar is reused for the porte table. The key fields are set once, while
                // tpp_porte and tpp_valor are declared without values and filled for each porte in
                // the loop.
                salvar.setTabela("tabelaprecoexamesporte");
                salvar.limpar();
                salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                salvar.adicionaCampo("tpe_codigo", 2, false, true, codigo);
                List<PorteTabelaCBHPM> listaPorte = null;
                if (!Funcoes.textoVazio(codigo)) {
                    listaPorte = new TabelaPrecoService().buscaPorte(Variaveis.filialPadrao, codigo);
                }
                salvar.adicionaCampo("tpp_porte", 0, false, true);
                salvar.adicionaCampo("tpp_valor", 2, true, false);
                // Every porte in memory goes through acaoPorSituacao. Its operation changes per
                // row on the same SalvaDados.
                for (PorteTabelaCBHPM p : portes) {
                    int acao = acaoPorSituacao(p.getSituacao());

                    if (acao < 0) {
                        continue;
                    }

                    salvar.setOperacao(acao);
                    salvar.setValor("tpp_porte", StringUtil.textoDBEscape(p.getPorte()));
                    salvar.setValor("tpp_valor", Funcoes.limpaDecimal(String.valueOf(p.getValor())));
                    // registra o histórico dos portes alterados na edição
                    if ((getStatus() == 3) && (acao > -1)) {
                        new TabelaPrecoService().registrarHistoricoPorte(p, Variaveis.filialPadrao, codigo);
                    }
                    DBUtil.gravaAutoCopia(stInserir, salvar, "fil_codigo", ParametrosGerais.getCopiaTabelaPreco());
                }

                //adiciona os precos de exames
                if ((precosAlterados != null) && (!precosAlterados.isEmpty())) {
                    // a mensagem se mostra uma vez por getInstancia, e a inclusão da tabela nova já a mostrou
                    splash = SplashMensagem.getInstancia(this);
                    splash.mostrar("Atualizando tabela de preços...");

                    if (precoMetodologia) {
                        salvar.setTabela("detalhetabelaprecometodologia");
                    } else {
                        salvar.setTabela("detalhetabelapreco");
                    }
                    // The column set depends on two switches. Methodology pricing selects the dtm_
                    // columns plus met_codigo, otherwise the dtp_ columns are used. Percentual and
                    // porte are added only for CBHPM tables.
                    salvar.limpar();
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("tpe_codigo", 2, false, true, codigo);
                    salvar.adicionaCampo("exa_codigo", 0, false, true);
                    salvar.adicionaCampo("mco_codigo", 2, false, true);
                    if (precoMetodologia) {
                        salvar.adicionaCampo("dtm_codamb", 0, true, false);
                        salvar.adicionaCampo("dtm_valor", 2, true, false);
                        salvar.adicionaCampo("dtm_proibido", 4, true, false);
                        salvar.adicionaCampo("met_codigo", 2, false, true);
                        if (checkCBHPM.isSelected()) {
                            salvar.adicionaCampo("dtm_percentual", 2, true, false);
                            salvar.adicionaCampo("tpp_porte", 0, true, false);
                        }
                    } else {
                        salvar.adicionaCampo("dtp_codamb", 0, true, false);
                        salvar.adicionaCampo("dtp_valor", 2, true, false);
                        salvar.adicionaCampo("dtp_proibido", 4, true, false);
                        if (checkCBHPM.isSelected()) {
                            salvar.adicionaCampo("dtp_percentual", 2, true, false);
                            salvar.adicionaCampo("tpp_porte", 0, true, false);
                        }
                    }

                    TabelaPrecoService tpService = new TabelaPrecoService();

                    //SALVANDO OS PREÇOS E O HISTORICO
                    for (PrecosAlterados p : precosAlterados) {
                        // Entries with none of the insert, alter or delete flags are left
                        // untouched.
                        if ((!p.isInserindoExame()) && !p.isAlterandoExame() && !p.isExcluindoExame()) {
                            continue;
                        }

                        DetalheTabelaPrecoMetodologiaVO detalhe = null;
                        // For entries that are not being deleted, the price currently stored is
                        // fetched to compare against for the history record. A missing methodology
                        // is searched as 0. Deletions leave detalhe null, so they get no history
                        // entry.
                        if (!p.isExcluindoExame()) {
                            detalhe = tpService.buscarPrecoExame(stInserir,
                                    Integer.valueOf(Variaveis.filialPadrao), codigo,
                                    p.getCodigoExame(), p.getMaterial().getCodigo(),
                                    p.getCodigoMetodologia() == null ? 0 : p.getCodigoMetodologia().intValue(), precoMetodologia);
                        }

                        salvar.setValor("exa_codigo", StringUtil.textoDBEscape(p.getCodigoExame()));
                        salvar.setValor("mco_codigo", p.getMaterial().getCodigo());
                        TabelaPrecoExameUsuarioVO tabelaPrecoExameUsuario = new TabelaPrecoExameUsuarioVO();
                        tabelaPrecoExameUsuario.setCodigoFilial(Integer.valueOf(Variaveis.filialPadrao));

                        if (precoMetodologia) {
                            salvar.setValor("dtm_codamb", StringUtil.textoDBEscape(p.getCodigoAMB()));
                            salvar.setValor("dtm_valor", Funcoes.limpaDecimal(String.valueOf(p.getValorCusto())));
                            salvar.setValor("dtm_proibido", p.isProibido());
                            salvar.setValor("met_codigo", p.getCodigoMetodologia());
                            if (checkCBHPM.isSelected()) {
                                salvar.setValor("dtm_percentual", p.getPercentual());
                                // An empty porte is stored as null instead of an empty string.
                                salvar.setValor("tpp_porte", Funcoes.textoVazio(p.getPorte()) ? null : StringUtil.textoDBEscape(p.getPorte()));
                            }
                        } else {
                            salvar.setValor("dtp_codamb", StringUtil.textoDBEscape(p.getCodigoAMB()));
                            salvar.setValor("dtp_valor", Funcoes.limpaDecimal(String.valueOf(p.getValorCusto())));
                            salvar.setValor("dtp_proibido", p.isProibido());
                            if (checkCBHPM.isSelected()) {
                                salvar.setValor("dtp_percentual", p.getPercentual());
                                salvar.setValor("tpp_porte", Funcoes.textoVazio(p.getPorte()) ? null : StringUtil.textoDBEscape(p.getPorte()));
                            }
                        }
                        if (detalhe != null) {
                            new TabelaPrecoService().registrarHistoricoExame(p, codigo, precoMetodologia, detalhe);

                        }
                        // Each flagged entry first deletes its row by key. Entries marked for
                        // insert or alter are then inserted again with the new values, so an
                        // alteration is a delete followed by an insert, and a deletion stops after
                        // the delete.
                        salvar.setOperacao(SalvaDados.DELETE);

                        DBUtil.gravaAutoCopia(stInserir, salvar, "fil_codigo", ParametrosGerais.getCopiaTabelaPreco());

                        if ((!p.isAlterandoExame()) && !p.isInserindoExame()) {
                            continue;
                        }

                        salvar.setOperacao(SalvaDados.INSERT);
                        DBUtil.gravaAutoCopia(stInserir, salvar, "fil_codigo", ParametrosGerais.getCopiaTabelaPreco());
                    }
                }

                // Imported exams are passed to the DAO with the code from the field and the CBHPM
                // flag. The list is cleared afterwards so a later save does not apply them again.
                if ((examesAtualizados != null) && (!examesAtualizados.isEmpty())) {
                    AssistenteImportacaoTabelaPrecoDao
                            .atualizaExames(Variaveis.filialPadrao, txtCodigo.getText(),
                                    this.checkCBHPM.isSelected(), examesAtualizados);
                    examesAtualizados.clear();
                }

                // A new table also gets a history note with its description and the date and time
                // of creation.
                if (getStatus() == 2) {
                    StringBuilder bu = new StringBuilder();
                    bu.append("Tabela de preços ").append(txtDescricao.getText());
                    bu.append(" cadastrada em ").append(Funcoes.formataData("dd/MM/yyyy HH:mm:ssss", new Date()));
                    new TabelaPrecoService().inserirHistorico(bu.toString(), codigo);
                }

                // Set before the commit, so the surrounding search can return this code.
                retornoParaPesquisa = codigo;
                Conexao.arquivaSQL();
            } catch (Exception ex) {
                // On any failure the whole unit is undone and the error is shown. An exception
                // from the undo or the message itself is ignored.
                try {
                    Conexao.anulaSQL();
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "TabelaPreco");
                } catch (Exception e) {
                }
            }
            // The form is reset whether the save succeeded or failed, so after a failure the
            // unsaved changes are gone from memory as well.
            limparCampos();
            setStatus(1);
            controlaCampos();
        }
        splash.apagar();
        Conexao.fecharStatement(stInserir);
        Conexao.fecharStatement(statement);
    }

    /**
     * Builds the header value object that is used for the history record, taking every value from
     * the form. UCO becomes 0.0 when empty, the ANS code is set only when a TiposTabela is
     * selected, and the service table code is not included.
     */
    private TabelaPrecoVO getTabelaPreco(String codigo) {
        TabelaPrecoVO tabelaPreco = new TabelaPrecoVO();
        FilialVO filial = new FilialVO();
        filial.setCodigo(Integer.valueOf(Variaveis.filialPadrao));
        tabelaPreco.setFilial(filial);
        tabelaPreco.setCodigo(Integer.valueOf(codigo));
        tabelaPreco.setDescricao(txtDescricao.getText());
        tabelaPreco.setValorCh(Double.valueOf(txtPrecoExame.getText()));
        tabelaPreco.setMoeda(txtMoeda.getText());
        tabelaPreco.setTipoCbhpm(checkCBHPM.isSelected());
        Double valor = 0.0;
        if (!Funcoes.textoVazio(textUCO.getText())) {
            valor = Double.valueOf(textUCO.getText());
        }
        tabelaPreco.setValorUco(valor);
        if (comboANS.getSelectedItem() instanceof TabelaANS.TiposTabela) {
            tabelaPreco.setTabelaANS(((TabelaANS.TiposTabela) comboANS.getSelectedItem()).codigo);
        }

        return tabelaPreco;
    }

    /**
     * Fills portes with the default CBHPM porte list: 42 entries, from "01A" to "14C", three
     * letters for each of the levels 01 through 14, in ascending order. Each entry is built with a
     * value and a trailing argument of 2.
     */
    private void adicionaPortesPadroes() {
        portes.add(new PorteTabelaCBHPM("01A", 8, 2));
        portes.add(new PorteTabelaCBHPM("01B", 16, 2));
        portes.add(new PorteTabelaCBHPM("01C", 24, 2));
        portes.add(new PorteTabelaCBHPM("02A", 32, 2));
        portes.add(new PorteTabelaCBHPM("02B", 42, 2));
        portes.add(new PorteTabelaCBHPM("02C", 50, 2));
        portes.add(new PorteTabelaCBHPM("03A", 69, 2));
        portes.add(new PorteTabelaCBHPM("03B", 88, 2));
        portes.add(new PorteTabelaCBHPM("03C", 100, 2));
        portes.add(new PorteTabelaCBHPM("04A", 120, 2));
        portes.add(new PorteTabelaCBHPM("04B", 132, 2));
        portes.add(new PorteTabelaCBHPM("04C", 148, 2));
        portes.add(new PorteTabelaCBHPM("05A", 160, 2));
        portes.add(new PorteTabelaCBHPM("05B", 172, 2));
        portes.add(new PorteTabelaCBHPM("05C", 184, 2));
        portes.add(new PorteTabelaCBHPM("06A", 200, 2));
        portes.add(new PorteTabelaCBHPM("06B", 220, 2));
        portes.add(new PorteTabelaCBHPM("06C", 240, 2));
        portes.add(new PorteTabelaCBHPM("07A", 260, 2));
        portes.add(new PorteTabelaCBHPM("07B", 280, 2));
        portes.add(new PorteTabelaCBHPM("07C", 340, 2));
        portes.add(new PorteTabelaCBHPM("08A", 368, 2));
        portes.add(new PorteTabelaCBHPM("08B", 384, 2));
        portes.add(new PorteTabelaCBHPM("08C", 408, 2));
        portes.add(new PorteTabelaCBHPM("09A", 436, 2));
        portes.add(new PorteTabelaCBHPM("09B", 476, 2));
        portes.add(new PorteTabelaCBHPM("09C", 524, 2));
        portes.add(new PorteTabelaCBHPM("10A", 560, 2));
        portes.add(new PorteTabelaCBHPM("10B", 608, 2));
        portes.add(new PorteTabelaCBHPM("10C", 676, 2));
        portes.add(new PorteTabelaCBHPM("11A", 716, 2));
        portes.add(new PorteTabelaCBHPM("11B", 784, 2));
        portes.add(new PorteTabelaCBHPM("11C", 860, 2));
        portes.add(new PorteTabelaCBHPM("12A", 892, 2));
        portes.add(new PorteTabelaCBHPM("12B", 960, 2));
        portes.add(new PorteTabelaCBHPM("12C", 1176, 2));
        portes.add(new PorteTabelaCBHPM("13A", 1292, 2));
        portes.add(new PorteTabelaCBHPM("13B", 1420, 2));
        portes.add(new PorteTabelaCBHPM("13C", 1570, 2));
        portes.add(new PorteTabelaCBHPM("14A", 1750, 2));
        portes.add(new PorteTabelaCBHPM("14B", 1900, 2));
        portes.add(new PorteTabelaCBHPM("14C", 2100, 2));
    }

    /**
     * Status 3 enables the code field and the data fields; status 2 enables only the data fields;
     * any other status disables all of them. The advanced buttons are visible only in status 3.
     * The final call sets textUCO's enablement from the checkbox alone, overriding the status
     * rule, and may add the default portes.
     */
    private void controlaCampos() {
        //Habilitar/desabilitar campos...
        txtCodigo.setEnabled((getStatus() == 3));
        txtDescricao.setEnabled((getStatus() == 3) || (getStatus() == 2));
        txtPrecoExame.setEnabled((getStatus() == 3) || (getStatus() == 2));
        txtMoeda.setEnabled((getStatus() == 3) || (getStatus() == 2));
        comboANS.setEnabled((getStatus() == 3) || (getStatus() == 2));
        comboTabServico.setEnabled((getStatus() == 3) || (getStatus() == 2));
        checkCBHPM.setEnabled((getStatus() == 3) || (getStatus() == 2));
        textUCO.setEnabled((getStatus() == 3) || (getStatus() == 2));
        //Visibilidade dos botões avançados...
        buttonHistorico.setVisible(getStatus() == 3);
        buttonCopiar.setVisible(getStatus() == 3);
        buttonPrecos.setVisible(getStatus() == 3);
        buttonImportar.setVisible(getStatus() == 3);
        buttonExportar.setVisible(getStatus() == 3);

        checkCBHPMPressionado();
    }

    /**
     * Resets the fields and the in-memory portes and pending prices, and selects index 0 in both
     * combos. Callers then set the status and call controlaCampos themselves.
     */
    private void limparCampos() {
        txtCodigo.clear();
        txtDescricao.clear();
        txtPrecoExame.clear();
        txtMoeda.clear();
        checkCBHPM.setSelected(false);
        textUCO.clear();
        portes.clear();
        this.precosAlterados = null;
        comboANS.setSelectedIndex(0);
        comboTabServico.setSelectedIndex(0);
    }

    /**
     * Checks, in this order: the code when editing, the completeness of pending CBHPM prices, the
     * description and the price. The first failure shows a message, moves focus to the field and
     * returns false.
     */
    @Override
    public boolean validaCampos() {
        if (getStatus() == 3) {
            if (txtCodigo.getText().trim().length() == 0) {
                Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
                txtCodigo.grabFocus();
                return false;
            } else if (txtCodigo.getText().trim().length() > 0 && !Funcoes.isNumeric(txtCodigo.getText())) {
                Funcoes.mensagem(this, "Campo código com valor incorreto", Funcoes.MENSAGEM_ERRO);
                txtCodigo.selectAll();
                txtCodigo.grabFocus();
                return false;
            }
        }

        // The CBHPM check only warns. A pending entry with an empty porte or a percentual of
        // exactly 0 raises the question, and the loop stops early once both problems are found.
        // When there are no pending prices, nothing is checked.
        if (checkCBHPM.isSelected()) {
            boolean porteErrado = false;
            boolean percErrado = false;
            if (this.precosAlterados != null) {
                Iterator<PrecosAlterados> it = precosAlterados.iterator();
                while (it.hasNext()) {
                    PrecosAlterados aux = it.next();
                    if ((aux.getPorte() == null) || (Funcoes.textoVazio(aux.getPorte()))) {
                        porteErrado = true;
                    }
                    if (aux.getPercentual() == 0) {
                        percErrado = true;
                    }
                    if (porteErrado && percErrado) {
                        break;
                    }
                }
            }
            StringBuilder buf = new StringBuilder();
            // Example: one entry with no porte and a percentual of 5 sets only porteErrado, so the
            // porte message is shown. Answering no lets the save continue with those values.
            if (porteErrado || percErrado) {
                if (porteErrado && percErrado) {
                    buf.append("O porte e o percentual não estão configurados para todos os exames.");
                } else if (percErrado) {
                    buf.append("O percentual não está configurado para todos os exames.");
                } else if (porteErrado) {
                    buf.append("O porte não está configurado para todos os exames.");
                }
                buf.append("\nDeseja configurar os valores dos exames?");
                int resp = Funcoes.mensagem(this, buf.toString(), Funcoes.MENSAGEM_PERGUNTA, true);
                if (resp == JOptionPane.YES_OPTION) {
                    // A yes answer opens the price dialog through actionPerformed and cancels this
                    // save. The user has to save again afterwards.
                    buttonPrecos.doClick();
                    return false;
                }
            }
        }

        if (txtDescricao.getText().trim().length() == 0) {
            Funcoes.mensagem(this, "Campo descrição não informado", Funcoes.MENSAGEM_ERRO);
            txtDescricao.selectAll();
            txtDescricao.grabFocus();
            return false;
        }
        if (Funcoes.textoVazio(txtPrecoExame.getText())) {
            Funcoes.mensagem(this, "Campo preço não informado", Funcoes.MENSAGEM_ERRO);
            txtPrecoExame.selectAll();
            txtPrecoExame.grabFocus();
            return false;
        }
        return true;
    }

    /**
     * Access module code of this form. It is static so it can be read without an instance, and
     * defineAcessos uses it too.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0101700200");
    }

    /**
     * Dispatches by event source for the components that were registered with this listener. The
     * copy items correspond to the three copy modes.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonPrecos) {
            alterarPrecos();
        } else if (e.getSource() == checkCBHPM) {
            checkCBHPMPressionado();
        } else if (e.getSource() == buttonPorte) {
            alterarPortes();
        } else if (e.getSource() == itemCopiarDe) {
            copiarTabelaDe();
        } else if (e.getSource() == itemCopiarCodigoDe) {
            copiarCodigoTabelaDe();
        } else if (e.getSource() == itemCopiarValorDe) {
            copiarValorTabelaDe();
        }
    }

    /**
     * Replaces every price row and porte of the loaded table with those of a chosen source table,
     * then commits on its own. Current prices are read before the delete, so each copied row's
     * history can be compared with the old value. A note naming the source is added to the
     * history.
     */
    private void copiarTabelaDe() {
        Hashtable resultado = Pesquisas.tabelaPreco(this.getTopLevelAncestor(), false);
        String codigo;
        String descricao;

        if (resultado != null) {
            codigo = resultado.get("tpe_codigo").toString();
            descricao = resultado.get("tpe_descricao").toString();
            if (Funcoes.mensagem(this, "A cópia da tabela " + codigo + " apagará todos os valores e códigos da tabela " + txtCodigo.getText() + ".\nConfirma a cópia dos dados?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
                return;
            }
            // Codes are compared as integers, so "007" and "7" count as the same table and the
            // copy is refused.
            if (Integer.parseInt(codigo) != Integer.parseInt(txtCodigo.getText())) {
                SplashMensagem splash = SplashMensagem.getInstancia(this);
                splash.mostrar("Copiando códigos e valores de exames...");
                Statement st = Conexao.getStatement();
                Statement st2 = Conexao.getStatement();
                try {
                    boolean precoMetodologia = ParametrosGerais.getPrecoMetodologia();
                    // Read before the delete below. Once the rows are gone, the old prices could
                    // no longer be compared.
                    List<DetalheTabelaPrecoMetodologiaVO> listaDtp = new TabelaPrecoService().buscarPreco(st, Integer.valueOf(Variaveis.filialPadrao), txtCodigo.getText(), precoMetodologia);
                    SalvaDados salvar = new SalvaDados(precoMetodologia
                            ? "detalhetabelaprecometodologia" : "detalhetabelapreco",
                            SalvaDados.DELETE);
                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("tpe_codigo", 2, false, true, txtCodigo.getText());
                    DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaTabelaPreco());

                    StringBuilder buf = new StringBuilder();
                    buf.append(" select * ");
                    if (precoMetodologia) {
                        buf.append("   from detalhetabelaprecometodologia ");
                    } else {
                        buf.append("   from detalhetabelapreco ");
                    }
                    buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
                    buf.append("    and tpe_codigo = ").append(codigo);
                    // Source rows are read on st while the inserts go through st2. Running another
                    // statement on st would close this ResultSet in the middle of the loop.
                    ResultSet rs = Conexao.executeQuery(st, buf.toString());
                    while (rs.next()) {
                        // An empty source porte is stored as null.
                        String porte = !Funcoes.textoVazio(rs.getString("tpp_porte")) ? StringUtil.textoDBEscape(rs.getString("tpp_porte")) : null;
                        salvar.limpar();
                        salvar.setOperacao(SalvaDados.INSERT);
                        salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                        salvar.adicionaCampo("tpe_codigo", 2, false, true, txtCodigo.getText());
                        salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(rs.getString("exa_codigo")));
                        salvar.adicionaCampo("mco_codigo", 2, false, true, rs.getInt("mco_codigo"));
                        salvar.adicionaCampo("tpp_porte", 0, true, false, porte);
                        double valorTotal = 0.0;
                        double percentual = 0.0;
                        String codigoAmb = "";
                        boolean proibido = false;
                        Integer metodo = 0;
                        if (precoMetodologia) {
                            // A null value or percentual in the source row is copied as 0.
                            valorTotal = !DBUtil.campoNull(rs.getString("dtm_valor")) ? rs.getDouble("dtm_valor") : 0;
                            percentual = !DBUtil.campoNull(rs.getString("dtm_percentual")) ? rs.getDouble("dtm_percentual") : 0;
                            codigoAmb = rs.getString("dtm_codamb");
                            proibido = rs.getBoolean("dtm_proibido");
                            metodo = rs.getInt("met_codigo");

                            salvar.adicionaCampo("met_codigo", 2, false, true, metodo);
                            salvar.adicionaCampo("dtm_valor", 2, true, false, valorTotal);
                            salvar.adicionaCampo("dtm_codamb", 0, true, false, StringUtil.textoDBEscape(codigoAmb));
                            salvar.adicionaCampo("dtm_proibido", 4, true, false, proibido);
                            salvar.adicionaCampo("dtm_percentual", 2, true, false, percentual);
                        } else {
                            valorTotal = !DBUtil.campoNull(rs.getString("dtp_valor")) ? rs.getDouble("dtp_valor") : 0;
                            percentual = !DBUtil.campoNull(rs.getString("dtp_percentual")) ? rs.getDouble("dtp_percentual") : 0;
                            codigoAmb = rs.getString("dtp_codamb");
                            proibido = rs.getBoolean("dtp_proibido");
                            salvar.adicionaCampo("dtp_valor", 2, true, false, valorTotal);
                            salvar.adicionaCampo("dtp_codamb", 0, true, false, StringUtil.textoDBEscape(codigoAmb));
                            salvar.adicionaCampo("dtp_proibido", 4, true, false, proibido);
                            salvar.adicionaCampo("dtp_percentual", 2, true, false, percentual);
                        }

                        PrecosAlterados precos = new PrecosAlterados();
                        precos.setCodigoAMB(codigoAmb);
                        precos.setPercentual(percentual);
                        precos.setCodigoExame(rs.getString("exa_codigo"));
                        precos.setProibido(proibido);
                        precos.setValorCusto(valorTotal);
                        precos.setPercentual(percentual);
                        // Material and methodology are set on the history entry only when their
                        // codes are greater than 0. The methodology is read only under methodology
                        // pricing.
                        if (rs.getInt("mco_codigo") > 0) {
                            precos.setMaterial(new DadosMaterial(rs.getInt("mco_codigo"), rs.getString("mco_codigo"), false, false));
                        }

                        if (metodo > 0) {
                            precos.setCodigoMetodologia(metodo);
                        }

                        new TabelaPrecoService().registrarHistoricoExame(precos, txtCodigo.getText(), precoMetodologia, listaDtp);
                        DBUtil.gravaAutoCopia(st2, salvar, "fil_codigo", ParametrosGerais.getCopiaTabelaPreco());
                    }
                    StringBuilder bu = new StringBuilder();
                    bu.append("Copiado tabela ");
                    bu.append(codigo).append(" - ").append(descricao);
                    new TabelaPrecoService().inserirHistorico(bu.toString(), txtCodigo.getText());

                    // The porte rows are then replaced the same way: delete all of them for the
                    // current table, then insert one row for each porte of the source.
                    salvar = new SalvaDados("tabelaprecoexamesporte", SalvaDados.DELETE);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                    salvar.adicionaCampo("tpe_codigo", 2, false, true, txtCodigo.getText());
                    DBUtil.gravaAutoCopia(st, salvar, "fil_codigo", ParametrosGerais.getCopiaTabelaPreco());
                    portes.clear();
                    buf.delete(0, buf.length());
                    buf.append("select fil_codigo, tpe_codigo, tpp_porte, tpp_valor ");
                    buf.append("from tabelaprecoexamesporte ");
                    buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
                    buf.append(" and tpe_codigo = ").append(codigo);
                    rs = Conexao.executeQuery(st, buf.toString());
                    while (rs.next()) {
                        salvar.limpar();
                        salvar = new SalvaDados("tabelaprecoexamesporte", SalvaDados.INSERT);
                        salvar.setOperacao(SalvaDados.INSERT);
                        salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                        salvar.adicionaCampo("tpe_codigo", 2, false, true, txtCodigo.getText());
                        salvar.adicionaCampo("tpp_porte", 0, true, false, StringUtil.textoDB(rs.getString("tpp_porte")));
                        salvar.adicionaCampo("tpp_valor", 2, true, false, !DBUtil.campoNull(rs.getString("tpp_valor")) ? rs.getDouble("tpp_valor") : 0);
                        DBUtil.gravaAutoCopia(st2, salvar, "fil_codigo", ParametrosGerais.getCopiaTabelaPreco());
                        // The in-memory portes are rebuilt from the same source rows, so the form
                        // matches what was written.
                        portes.add(new PorteTabelaCBHPM(rs.getString("tpp_porte"), rs.getDouble("tpp_valor")));
                    }
                    // Commits the detail rows, porte rows and history note together. Any exception
                    // before this point undoes all of them.
                    Conexao.arquivaSQL();
                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                    } catch (Exception e) {
                    }
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                            "TabelaPreco (655)");
                } finally {
                    Conexao.fecharStatement(st, st2);
                    splash.apagar();
                }
            } else {
                Funcoes.mensagem(this, "A tabela não pode ser copiada para ela mesma", Funcoes.MENSAGEM_AVISO);
            }
        }
        // Focus moves to the description at the end, unless the confirmation was refused, because
        // that path returns earlier.
        ScreenUtil.requisitarFoco(txtDescricao);
    }

    /**
     * Copies only the AMB code from the source table's rows into the loaded table. Each source row
     * produces an UPDATE keyed by branch, current table, exam and material, plus methodology under
     * methodology pricing. Values, percentuals and portes are left as they are, and the change is
     * committed on its own.
     */
    private void copiarCodigoTabelaDe() {
        Hashtable resultado = Pesquisas.tabelaPreco(this.getTopLevelAncestor(), false);
        String codigo;
        String descricao;

        if (resultado != null) {
            codigo = resultado.get("tpe_codigo").toString();
            descricao = resultado.get("tpe_descricao").toString();
            if (Funcoes.mensagem(this, "A cópia da tabela " + codigo + " apagará todos os códigos da tabela " + txtCodigo.getText() + ".\nConfirma a cópia dos códigos?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
                return;
            }
            if (Integer.parseInt(codigo) != Integer.parseInt(txtCodigo.getText())) {
                SplashMensagem splash = SplashMensagem.getInstancia(this);
                splash.mostrar("Copiando códigos de exames...");
                Statement st = Conexao.getStatement();
                Statement st2 = Conexao.getStatement();
                try {
                    boolean precoMetodologia = ParametrosGerais.getPrecoMetodologia();

                    // Current prices of the destination are loaded first, so the history can
                    // record each code change against the stored row.
                    List<DetalheTabelaPrecoMetodologiaVO> listaDtp = new TabelaPrecoService().buscarPreco(st2, Integer.valueOf(Variaveis.filialPadrao), txtCodigo.getText(), precoMetodologia);
                    SalvaDados salvar = new SalvaDados(precoMetodologia
                            ? "detalhetabelaprecometodologia" : "detalhetabelapreco",
                            SalvaDados.UPDATE);
                    StringBuilder buf = new StringBuilder();
                    buf.append(" select fil_codigo ");
                    buf.append("       ,tpe_codigo ");
                    buf.append("       ,exa_codigo ");
                    buf.append("       ,mco_codigo ");
                    if (precoMetodologia) {
                        buf.append("       ,met_codigo ");
                        buf.append("       ,dtm_codamb ");
                        buf.append("   from detalhetabelaprecometodologia ");

                    } else {
                        buf.append("       ,dtp_codamb ");
                        buf.append("   from detalhetabelapreco ");
                    }
                    buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
                    buf.append("    and tpe_codigo = ").append(codigo);
                    // As in copiarTabelaDe, reading uses st and writing uses st2, so the loop's
                    // ResultSet stays open.
                    ResultSet rs = Conexao.executeQuery(st, buf.toString());
                    while (rs.next()) {
                        salvar.limpar();
                        salvar.setOperacao(SalvaDados.UPDATE);
                        salvar.setAdicionarAspasSimplesString(false);
                        salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                        salvar.adicionaCampo("tpe_codigo", 2, false, true, txtCodigo.getText());
                        salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(rs.getString("exa_codigo")));
                        salvar.adicionaCampo("mco_codigo", 2, false, true, rs.getInt("mco_codigo"));
                        String codigoAmb = "";
                        if (precoMetodologia) {
                            codigoAmb = rs.getString("dtm_codamb");
                            salvar.adicionaCampo("dtm_codamb", 0, true, false, StringUtil.textoDBEscape(rs.getString("dtm_codamb")));
                            salvar.adicionaCampo("met_codigo", 2, false, true, rs.getInt("met_codigo"));
                        } else {
                            codigoAmb = rs.getString("dtp_codamb");
                            salvar.adicionaCampo("dtp_codamb", 0, true, false, StringUtil.textoDBEscape(rs.getString("dtp_codamb")));
                        }

                        PrecosAlterados precos = new PrecosAlterados();
                        precos.setCodigoAMB(codigoAmb);
                        precos.setCodigoExame(rs.getString("exa_codigo"));
                        // Only the material code matters for the history lookup, so the
                        // description is left empty.
                        precos.setMaterial(new DadosMaterial(rs.getInt("mco_codigo"), "", false, false));

                        new TabelaPrecoService().registraHistoricoExameCodigoAMB(precos, txtCodigo.getText(), precoMetodologia, listaDtp);
                        DBUtil.gravaAutoCopia(st2, salvar, "fil_codigo", ParametrosGerais.getCopiaTabelaPreco());
                    }
                    StringBuilder bu = new StringBuilder();
                    bu.append("Copiado os Códigos dos Exames da Tabela ");
                    bu.append(codigo).append(" - ").append(descricao);
                    new TabelaPrecoService().inserirHistorico(bu.toString(), txtCodigo.getText());
                    Conexao.arquivaSQL();
                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                    } catch (Exception e) {
                    }
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                            "TabelaPreco (721)");
                } finally {
                    Conexao.fecharStatement(st, st2);
                    splash.apagar();
                }
            } else {
                Funcoes.mensagem(this, "A tabela não pode ser copiada para ela mesma", Funcoes.MENSAGEM_AVISO);
            }
        }
        ScreenUtil.requisitarFoco(txtDescricao);
    }

    /**
     * Copies values and percentuals from a source table into the matching rows of the loaded
     * table, one UPDATE per source row, and commits on its own. When the source is CBHPM and the
     * destination is not, it can store the final computed price in place of the raw values.
     */
    private void copiarValorTabelaDe() {
        Hashtable resultado = Pesquisas.tabelaPreco(this.getTopLevelAncestor(), false);
        String codigo;
        String descricao;

        if (resultado != null) {
            codigo = resultado.get("tpe_codigo").toString();
            descricao = resultado.get("tpe_descricao").toString();
            if (Funcoes.mensagem(this, "A cópia da tabela " + codigo + " apagará todos os valores da tabela " + txtCodigo.getText() + ".\nConfirma a cópia dos valores?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
                return;
            }
            if (Integer.parseInt(codigo) != Integer.parseInt(txtCodigo.getText())) {
                SplashMensagem splash = SplashMensagem.getInstancia(this);
                splash.mostrar("Copiando valores de exames...");
                Statement st = Conexao.getStatement();
                Statement st2 = Conexao.getStatement();
                try {
                    boolean originalCBHPM = false, atualCBHPM = checkCBHPM.isSelected();
                    boolean precoMetodologia = ParametrosGerais.getPrecoMetodologia();
                    List<DetalheTabelaPrecoMetodologiaVO> listaDtp = new TabelaPrecoService().buscarPreco(st, Integer.valueOf(Variaveis.filialPadrao), txtCodigo.getText(), precoMetodologia);

                    StringBuilder bui = new StringBuilder();
                    bui.append(" select tpe_tipocbhpm ");
                    bui.append("   from tabelaprecoexames ");
                    bui.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
                    bui.append("    and tpe_codigo = ").append(codigo);
                    ResultSet rsCopia = Conexao.executeQuery(st, bui.toString());
                    // If the source header is not found, the source counts as not CBHPM and the
                    // values are copied as they are.
                    if (rsCopia.next()) {
                        originalCBHPM = rsCopia.getBoolean("tpe_tipocbhpm");
                    }
                    boolean copiarApenasCalculoFinal = false;
                    // Only the case of a CBHPM source and a non-CBHPM destination asks the
                    // question. A no answer cancels the copy, and the return still runs the
                    // finally block that closes the statements and hides the splash. Every other
                    // combination copies the raw values.
                    if (originalCBHPM && !atualCBHPM) {
                        if (Funcoes.mensagem(this, "O tipo de cálculo das tabelas origem/destino não são iguais, deseja copiar apenas o valor calculado para a tabela destino?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
                            Funcoes.mensagem(this, "A cópia foi cancelada", Funcoes.MENSAGEM_AVISO);
                            return;
                        } else {
                            copiarApenasCalculoFinal = true;
                        }
                    }

                    SalvaDados salvar = new SalvaDados(precoMetodologia
                            ? "detalhetabelaprecometodologia" : "detalhetabelapreco",
                            SalvaDados.UPDATE);
                    salvar.setAdicionarAspasSimplesString(false);

                    StringBuilder buf = new StringBuilder();
                    buf.append(" select a.fil_codigo ");
                    buf.append("       ,a.tpe_codigo ");
                    buf.append("       ,a.exa_codigo ");
                    buf.append("       ,a.mco_codigo ");
                    buf.append("       ,a.tpp_porte ");
                    buf.append("       ,b.tpe_uco ");
                    buf.append("       ,b.tpe_tipocbhpm ");
                    buf.append("       ,c.tpp_valor ");
                    if (precoMetodologia) {
                        buf.append("       ,a.dtm_valor ");
                        buf.append("       ,a.dtm_percentual ");
                        buf.append("       ,a.met_codigo ");
                        buf.append("   from detalhetabelaprecometodologia a ");
                    } else {
                        buf.append("       ,a.dtp_valor ");
                        buf.append("       ,a.dtp_percentual ");
                        buf.append("   from detalhetabelapreco a ");
                    }
                    // The left joins bring the source's UCO from its header and the value of each
                    // row's porte from the source porte table. When a join finds nothing,
                    // getDouble reads the SQL null as 0.
                    buf.append("   left join tabelaprecoexames b on a.fil_codigo = b.fil_codigo and a.tpe_codigo = b.tpe_codigo ");
                    buf.append("   left join tabelaprecoexamesporte c on a.fil_codigo = c.fil_codigo and a.tpe_codigo = c.tpe_codigo and a.tpp_porte = c.tpp_porte ");
                    buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
                    buf.append("    and a.tpe_codigo = ").append(codigo);
                    ResultSet rs = Conexao.executeQuery(st, buf.toString());
                    while (rs.next()) {
                        salvar.limpar();
                        salvar.setOperacao(SalvaDados.UPDATE);
                        salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
                        salvar.adicionaCampo("tpe_codigo", 2, false, true, txtCodigo.getText());
                        salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(rs.getString("exa_codigo")));
                        salvar.adicionaCampo("mco_codigo", 2, false, true, rs.getInt("mco_codigo"));
                        double total = 0, percentual = 0;
                        if (precoMetodologia) {
                            salvar.adicionaCampo("met_codigo", 2, false, true, rs.getInt("met_codigo"));
                            if (copiarApenasCalculoFinal) {
                                // Final price = percentual × porte value + value × UCO of the
                                // source. For example, percentual 2, porte value 10, value 3 and
                                // UCO 1.5 give 2 × 10 + 3 × 1.5 = 24.5.
                                total = (rs.getDouble("dtm_percentual") * rs.getDouble("tpp_valor")) + (rs.getDouble("dtm_valor") * rs.getDouble("tpe_uco"));
                                percentual = rs.getDouble("dtm_percentual");
                                salvar.adicionaCampo("dtm_valor", 2, true, false, total);
                            } else {
                                total = !DBUtil.campoNull(rs.getString("dtm_valor")) ? rs.getDouble("dtm_valor") : 0;
                                salvar.adicionaCampo("dtm_valor", 2, true, false, !DBUtil.campoNull(rs.getString("dtm_valor")) ? rs.getDouble("dtm_valor") : 0);
                            }
                            percentual = rs.getDouble("dtm_percentual");
                            // The percentual is copied only when the row's value is not null;
                            // otherwise 0 is stored. This rule also holds when only the final
                            // price is copied.
                            salvar.adicionaCampo("dtm_percentual", 2, true, false, !DBUtil.campoNull(rs.getString("dtm_valor")) ? rs.getDouble("dtm_percentual") : 0);
                        } else {
                            if (copiarApenasCalculoFinal) {
                                total = (rs.getDouble("dtp_percentual") * rs.getDouble("tpp_valor")) + (rs.getDouble("dtp_valor") * rs.getDouble("tpe_uco"));
                                salvar.adicionaCampo("dtp_valor", 2, true, false, total);
                            } else {
                                total = !DBUtil.campoNull(rs.getString("dtp_valor")) ? rs.getDouble("dtp_valor") : 0;
                                salvar.adicionaCampo("dtp_valor", 2, true, false, !DBUtil.campoNull(rs.getString("dtp_valor")) ? rs.getDouble("dtp_valor") : 0);
                            }
                            percentual = rs.getDouble("dtp_percentual");
                            // Same rule as under methodology pricing: a null dtp_valor stores a
                            // percentual of 0.
                            salvar.adicionaCampo("dtp_percentual", 2, true, false, !DBUtil.campoNull(rs.getString("dtp_valor")) ? rs.getDouble("dtp_percentual") : 0);
                        }

                        PrecosAlterados precos = new PrecosAlterados();
                        precos.setValorCusto(total);
                        precos.setPercentual(percentual);
                        precos.setCodigoExame(rs.getString("exa_codigo"));
                        precos.setMaterial(new DadosMaterial(rs.getInt("mco_codigo"), "", false, false));

                        new TabelaPrecoService().registrarHistoricoExameValores(precos, txtCodigo.getText(), precoMetodologia, listaDtp);

                        // The porte is added after the history call, so it is written with the row
                        // but is not part of the history entry.
                        salvar.adicionaCampo("tpp_porte", 0, true, false, StringUtil.textoDBEscape(rs.getString("tpp_porte")));
                        DBUtil.gravaAutoCopia(st2, salvar, "fil_codigo", ParametrosGerais.getCopiaTabelaPreco());
                    }
                    StringBuilder bu = new StringBuilder();
                    bu.append("Copiado Preços/Valores dos exames da tabela ");
                    bu.append(codigo).append(" - ").append(descricao);
                    new TabelaPrecoService().inserirHistorico(bu.toString(), txtCodigo.getText());
                    Conexao.arquivaSQL();

                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                    } catch (Exception e) {
                    }
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),
                            "TabelaPreco (776)");
                } finally {
                    Conexao.fecharStatement(st, st2);
                    splash.apagar();
                }

            } else {
                Funcoes.mensagem(this, "A tabela não pode ser copiada para ela mesma", Funcoes.MENSAGEM_AVISO);
            }
        }
        ScreenUtil.requisitarFoco(txtDescricao);
    }

    /**
     * Opens the porte dialog on the in-memory list, seeding it with the defaults when it is empty.
     * The list is replaced only when the dialog ends with OK, and the change reaches the database
     * only through salvar.
     */
    private void alterarPortes() {
        DialogoPortes p = DialogoPortes.novaInstancia(this.getTopLevelAncestor(), txtCodigo.getText());

        if (portes.isEmpty()) {
            adicionaPortesPadroes();
        }

        p.setPortes(portes);
        p.setLocationRelativeTo(this.getTopLevelAncestor());
        p.setVisible(true);
        if (p.getOK()) {
            portes = p.getPortes();
        }
    }

    /**
     * Runs on checkbox clicks and at the end of controlaCampos. It enables UCO and shows the porte
     * button only for CBHPM, and makes sure a CBHPM table always has at least the default portes.
     */
    private void checkCBHPMPressionado() {
        boolean checked = checkCBHPM.isSelected();
        textUCO.setEnabled(checked);
        buttonPorte.setVisible(checked);
        if (checked && portes.isEmpty()) {
            adicionaPortesPadroes();
        }
    }

    /**
     * Opens one of four price dialogs, chosen by the CBHPM flag and the methodology parameter.
     * Each dialog receives the pending changes if there are any; otherwise it gets the table code
     * so it can load the stored prices. An OK result replaces the pending list.
     */
    private void alterarPrecos() {
        SplashMensagem splash = new SplashMensagem();
        splash.mostrar("Carregando exames...");

        if (checkCBHPM.isSelected()) {
            if (ParametrosGerais.getPrecoMetodologia()) {
                AlterarPrecosCBHPMMetodologia alterar = AlterarPrecosCBHPMMetodologia.novaInstancia((Window) this.getTopLevelAncestor());
                alterar.setPortes(portes);
                // The CBHPM dialogs also receive the portes and the UCO; a UCO that is not numeric
                // is passed as 0.
                alterar.setValorUCO(Funcoes.isNumeric(textUCO.getText()) ? Double.parseDouble(textUCO.getText()) : 0);
                if (precosAlterados != null) {
                    alterar.setPrecos(precosAlterados);
                } else if (Funcoes.isNumeric(txtCodigo.getText())) {
                    alterar.setTabela(Integer.parseInt(txtCodigo.getText()));
                }

                // The splash is hidden before the dialog opens, so it does not stay over the
                // dialog while the user edits.
                splash.apagar();
                alterar.setVisible(true);

                if (alterar.getOK()) {
                    precosAlterados = alterar.getPrecosAlterados();
                }
            } else {
                AlterarPrecosCBHPM alterar = AlterarPrecosCBHPM.novaInstancia(this.getTopLevelAncestor());
                alterar.setPortes(portes);
                alterar.setValorUCO(Funcoes.isNumeric(textUCO.getText()) ? Double.parseDouble(textUCO.getText()) : 0);
                if (precosAlterados != null) {
                    alterar.setPrecos(precosAlterados);
                } else if (Funcoes.isNumeric(txtCodigo.getText())) {
                    alterar.setTabela(Integer.parseInt(txtCodigo.getText()));
                }

                splash.apagar();
                alterar.setVisible(true);

                if (alterar.getOK()) {
                    precosAlterados = alterar.getPrecosAlterados();
                }
            }
        } else {
            if (ParametrosGerais.getPrecoMetodologia()) {
                AlterarPrecosAMBMetodologia alterar = AlterarPrecosAMBMetodologia.novaInstancia((Window) this.getTopLevelAncestor());

                if (precosAlterados != null) {
                    alterar.setPrecos(precosAlterados);
                } else if (Funcoes.isNumeric(txtCodigo.getText())) {
                    alterar.setTabela(Integer.parseInt(txtCodigo.getText()));
                }

                splash.apagar();
                alterar.setVisible(true);

                if (alterar.getOK()) {
                    precosAlterados = alterar.getPrecosAlterados();
                }
            } else {
                AlterarPrecosAMB alterar = AlterarPrecosAMB.novaInstancia(this.getTopLevelAncestor());

                if (precosAlterados != null) {
                    alterar.setPrecos(precosAlterados);
                } else if (Funcoes.isNumeric(txtCodigo.getText())) {
                    alterar.setTabela(Integer.parseInt(txtCodigo.getText()));
                }

                splash.apagar();
                alterar.setVisible(true);

                if (alterar.getOK()) {
                    precosAlterados = alterar.getPrecosAlterados();
                }
            }
        }

        // An empty result counts as no change. Setting it to null means salvar skips the price
        // section and validaCampos has nothing to check.
        if ((precosAlterados != null) && (precosAlterados.isEmpty())) {
            precosAlterados = null;
        }
        splash.apagar();
    }

    /**
     * Code of the last table saved, or empty when no save has completed.
     */
    @Override
    public String getRetornoParaPesquisa() {
        return this.retornoParaPesquisa;
    }

    /**
     * Name of the key column whose value getRetornoParaPesquisa returns.
     */
    @Override
    public String getCampoRetornoParaPesquisa() {
        return "tpe_codigo";
    }
}
