/*
 * Builds a Swing screen that reprints either the labels or the sent-requisitions report for a lot
 * already sent to an external support lab, the mode being fixed by the tipo given to the
 * constructor. The user picks a lab in the combo, types or searches a lot number and presses
 * Enter; buscaDadosLote then loads the lot's requisitions, keeping each row's exam list as its
 * fourth value and storing the lab code in lae_codigo. Selecting a requisition copies its exams
 * into the exams table. Imprimir routes through imprimir to imprimirEtiqueta or imprimirRelatorio,
 * which read the lab's protocol name from labexterno and choose the reprint path by protocol, so a
 * lot must be loaded before printing. The fields status, lae_codigo and labSelecionado hold the
 * screen state shared by these steps.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.externo.exportadores.ReimprimirRelatorioEtiquetaLabApoio;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReimprimirRelatorioEtiqueta extends JPanel implements ListSelectionListener, ActionListener {

    public static final int TIPO_ETIQUETA = 1;
    public static final int TIPO_RELATORIO = 2;
    /**
     * Access-module codes returned by getModuloAcesso; parsing as long drops the leading zero, so
     * the etiqueta code is the number 300600300.
     */
    private static final long ACESSO_ETIQUETA = Long.parseLong("0300600300");
    private static final long ACESSO_RELATORIO = Long.parseLong("0300600400");

    /**
     * Column indexes into modeloRequisicoes; index 3 holds the ArrayList of exam records that
     * buscaDadosLote adds to each row, and index 2, the patient name, has no constant.
     */
    private final int COLUNA_FILIAL = 0;
    private final int COLUNA_REQUISICAO = 1;
    private final int COLUNA_EXAMES = 3;
    /**
     * Lab code of the loaded lot, set by buscaDadosLote from its first row and read by every print
     * path; it stays zero until a lot loads, and limpaCampos does not reset it.
     */
    private int lae_codigo;

    private JPanel panelCentro = new JPanel(new GridBagLayout());
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    protected ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[]{"Filial", "Código", "Paciente",});
    protected ModeloGridTable modeloExames = new ModeloGridTable(new String[]{"Cód.", "Mat.", "Exame"});
    private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[]{30, 70, 0});
    private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, null, new int[]{50, 30, 0});
    private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
    private JScrollPane scrollExames = new JScrollPane(tableExames);
    private JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this);
    private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
    private JComboBox comboLaboratorio = ComponenteFactory.novoJComboBox(LaboratorioExterno.getDescricoes(Conexao.getStatement(), true, Variaveis.filialPadrao), this, true, new Dimension(400, 20));
    private JLabel labelCombo = ComponenteFactory.novoJLabel("Laboratório:", 'L', null, comboLaboratorio);
    private TTextField textLote = new TTextField(10, TTextField.INTEIRO);
    private JButton buttonLote = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20), true);
    private JLabel labelLote = ComponenteFactory.novoJLabel("   Lote:", 't', null, textLote);
    private LaboratorioExterno labSelecionado;
    /**
     * status 2 is the only value ever assigned and it enables the filter fields and printing; tipo
     * is replaced by the constructor argument.
     */
    int status = 1, tipo = TIPO_ETIQUETA;

    /**
     * tipo must be stored before montaTela, because montaTela chooses the title bar from it.
     */
    public ReimprimirRelatorioEtiqueta(int tipo) {
        super();
        this.tipo = tipo;
        montaTela();
    }

    private void montaTela() {
        setLayout(new BorderLayout());

        if (tipo == TIPO_ETIQUETA) {
            Funcoes.criaBarraDescricao(this, "Reimprimir etiqueta de lote", "Reimpressão de etiquetas para lotes enviados ao laboratório de apoio", "triagem/lab_externo_reimprimir_etq_lote.jpg");
        } else {
            Funcoes.criaBarraDescricao(this, "Reimprimir relatório de lote", "Reimpressão do relatório para lotes enviados ao laboratório de apoio", "triagem/lab_externo_reimprimir_relatorio_lote.jpg");
        }

        textLote.setPreferredSize(new Dimension(80, 20));
        textLote.setMinimumSize(new Dimension(80, 20));
        buttonLote.setFocusable(false);

        panelBotoes.add(buttonImprimir);
        panelBotoes.add(buttonNovo);
        panelBotoes.add(buttonFechar);

        JPanel panelReq = new JPanel(new BorderLayout());
        JPanel panelExm = new JPanel(new BorderLayout());

        panelReq.setBorder(new TitledBorder("Requisições"));
        panelExm.setBorder(new TitledBorder("Exames"));

        panelReq.add(scrollRequisicoes, BorderLayout.CENTER);
        panelExm.add(scrollExames, BorderLayout.CENTER);

        // Row 0 spans both grid columns for the lab and lot bar; row 1 puts requisitions and exams
        // side by side with equal weights, so both grow with the panel.
        GridBagConstraints c = new GridBagConstraints();

        // laboratorio
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;

        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
        p.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
        panelCentro.add(p, c);
        p.add(labelCombo);
        p.add(comboLaboratorio);
        p.add(labelLote);
        p.add(textLote);
        p.add(buttonLote);

        // requisisões e exames
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 1;
        panelCentro.add(panelReq, c);
        c.gridx = 1;
        panelCentro.add(panelExm, c);

        add(panelCentro, BorderLayout.CENTER);
        add(panelBotoes, BorderLayout.SOUTH);

        // Enter loads the typed lot and is consumed so no later listener acts on it; F2 opens the
        // lot search, the same as the small button.
        textLote.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    e.consume();
                    buscaDadosLote();
                } else if (e.getKeyCode() == KeyEvent.VK_F2) {
                    pesquisaLote();
                }
            }
        });

        // novo is deferred to the event queue so the reset and focus request run after
        // construction ends.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                novo();
            }
        });

        // Choosing a lab records it and locks the combo so the lab cannot change under a typed
        // lot; only controlaCampos, run by novo, enables it again.
        comboLaboratorio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                labSelecionado = (LaboratorioExterno) comboLaboratorio.getSelectedItem();
                comboLaboratorio.setEnabled(false);
            }
        });
    }

    /**
     * Any tipo other than TIPO_ETIQUETA gets the relatorio access code.
     */
    public static long getModuloAcesso(int tipo) {
        if (tipo == TIPO_ETIQUETA) {
            return ACESSO_ETIQUETA;
        } else {
            return ACESSO_RELATORIO;
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Clearing first means a deselection or a row without an exam list leaves the exams table
        // empty.
        modeloExames.clear();

        // Rows added by buscaDadosLote always carry an ArrayList at index 3, so the checks only
        // guard rows added by other means.
        if (tableRequisicoes.getSelectedRow() > -1
                && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 3) != null
                && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 3) instanceof ArrayList) {
            ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), 3);
            for (Registro r : exames) {
                // The keys are the column names from pegaExamesRequisicao's select, so changing
                // that query changes what appears here.
                modeloExames.addLine(new Object[]{r.getString("exa_codigo"), r.getString("mco_abreviatura"), r.getString("exa_descricao")});
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();

        // Removing all children of the parent takes this panel out of its container before hiding
        // it.
        if (o == buttonFechar) {
            if (getParent() != null) {
                getParent().removeAll();
            }
            setVisible(false);
        } else if (o == buttonNovo) {
            novo();
        } else if (o == buttonImprimir) {
            // The lot is passed as the text field holds it; the report path ignores this argument
            // and reads textLote itself.
            imprimir(textLote.getText(), Variaveis.filialPadrao);
        } else if (o == buttonLote) {
            pesquisaLote();
        }
    }

    /**
     * Needs a chosen lab because the search is filtered by its code; a null result leaves the lot
     * field unchanged, and the lot is not loaded until the user presses Enter.
     */
    private void pesquisaLote() {
        if (comboLaboratorio.getSelectedItem() == null) {
            ScreenUtil.requisitarFoco(comboLaboratorio);
            return;
        } else {
            labSelecionado = (LaboratorioExterno) comboLaboratorio.getSelectedItem();
        }

        Hashtable resultado = Pesquisas.loteExterno(getTopLevelAncestor(), labSelecionado.codigoLab);

        boolean retorno = (resultado != null);
        if (retorno) {
            textLote.setText(resultado.get("lex_codigo").toString());
        }
        ScreenUtil.requisitarFoco(textLote);

    }

    /**
     * The statement opened here is used only by the report path and is closed after either path
     * returns.
     */
    private void imprimir(String lote, String filial) {
        Statement st = Conexao.getStatement();

        if (tipo == TIPO_ETIQUETA) {
            // Both callables turn Conexao.arquivaSQL and anulaSQL into a true or false result
            // instead of an exception; the exporter receives them and decides when to call them.
            Callable<Boolean> arquivar = () -> {
                try {
                    Conexao.arquivaSQL();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            };
            Callable<Boolean> anular = () -> {
                try {
                    Conexao.anulaSQL();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            };

            imprimirEtiqueta(lote, lae_codigo, arquivar, anular, filial);
        } else {
            imprimirRelatorio(false, Variaveis.filialPadrao, st, ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosLocais.getParametro("impressoraRelatorio"));
        }

        Conexao.fecharStatement(st);
    }

    /**
     * Opens several statements because the per-requisition exporter call takes four query
     * statements plus one for estorno; st through st4 are closed in the finally block.
     */
    private void imprimirEtiqueta(String lote, int codigoLabExterno, Callable<Boolean> arquivar, Callable<Boolean> anular, String filial) {

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();
        Statement st4 = Conexao.getStatement();
        Statement stEstorno = Conexao.getStatement();
        
        // One printer per web-service integration, each read from a local parameter; the IndLab
        // printer is always set to an empty string.
        ImpressorasLabExterno impressoras = new ImpressorasLabExterno();

        impressoras.setImpressoraAlvaro(ParametrosLocais.getParametro("impressoraWebServiceAlvaro"));
        impressoras.setImpressoraDiagnosticosBrasil(ParametrosLocais.getParametro("impressoraWebServiceDb"));
        impressoras.setImpressoraIndLab("");
        impressoras.setImpressoraEvtevexWS(ParametrosLocais.getParametro("impressoraEvtevexWs"));
        impressoras.setImpressoraMercolab(ParametrosLocais.getParametro("impressoraWebServiceMercolab"));
        impressoras.setImpressoraPardini(ParametrosLocais.getParametro("impressoraWebServiceHp"));
        impressoras.setImpressoraRedeWS(ParametrosLocais.getParametro("impressoraWebServiceRede"));
        impressoras.setImpressoraSaoMarcos(ParametrosLocais.getParametro("impressoraWebServiceSm"));
        impressoras.setImpressoraShift(ParametrosLocais.getParametro("impressoraWebServiceShift"));
        impressoras.setImpressoraSoftLab(ParametrosLocais.getParametro("impressoraWebServiceSoftLab"));
        impressoras.setImpressoraMaricondi(ParametrosLocais.getParametro("impressoraWebServiceMaricondi"));
        impressoras.setImpressoraEtqTriagem(ParametrosLocais.getParametro("impressoraEtqTriagem"));
        impressoras.setImpressoraEtqColeta(ParametrosLocais.getParametro("impressoraEtqColeta"));

        try {

            // The protocol comes from the lab stored by buscaDadosLote, not from whatever the
            // combo shows now.
            Protocolo p = Protocolo.getProtocolo(getNomeProtocolo(st, codigoLabExterno));
            // A null exporter means the protocol has no label-reprint implementation, which leads
            // to the information message below.
            ReimpressaoRelatorioEtiqueta imp = FabricaExportador.novoReimprimirEtiqueta(p);

            if (imp != null) {
                String xmlConfiguracao = UtilExportadores.getXMLConfiguracaoProtocolo(st, codigoLabExterno, filial);
                
                // Three paths: Evtevex sends lists of support-lab exam and material codes, Rede
                // lets the exporter find labels by lab and lot, and any other protocol reprints
                // requisition by requisition.
                if (p == Protocolo.Evtevex) {
                    imprimirEtiquetaEvtevex(imp, null, xmlConfiguracao, st, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), false, arquivar, anular, impressoras.getImpressoraEtqColeta());
                } else if (p == Protocolo.Rede) {
                    //neste protocolo as etiquetas são buscadas de acordo com o código do lab externo e código do lote, não é necessário passar etiquetas
                    imp.reimprimirEtiquetas(String.valueOf(lae_codigo), lote, null, xmlConfiguracao, st, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), false, arquivar, anular, ParametrosLocais.getParametro("impressoraEtqColeta"), filial);
                } else {
                    // Each row yields its branch as an Integer (buscaDadosLote stores it with
                    // getInt), the requisition code as a String and its exam list.
                    for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
                        Integer codigoFilial = (Integer) modeloRequisicoes.getValueAt(i, COLUNA_FILIAL);
                        String codigoRequisicao = (String) modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO);
                        List<Registro> exames = (List<Registro>) modeloRequisicoes.getValueAt(i, COLUNA_EXAMES);
                        
                        // Each requisition is reprinted separately with its own exam list and the
                        // shared printers and parameters; an exception from any row skips the rest
                        // and is shown by the catch below.
                        imp.reimprimirEtiquetas(codigoRequisicao, String.valueOf(codigoFilial), exames, st, st2, st3, st4, 
                                ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(), false, arquivar, anular, 
                                ParametrosLocais.getParametro("impressoraEtqColeta"), ParametrosGerais.getAgruparInterface(), 
                                ParametrosGerais.isAgruparGuiasInterface(), Variaveis.login, impressoras, 
                                ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"), ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"),
                                ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"), ParametrosGerais.isAgruparEtiquetaPorQtde(),
                                ParametrosGerais.getTipoExportacaoInterface(), ParametrosGerais.getLayCodigo(), ParametrosLocais.getParametro("tamanhoNomeImpressoras"),
                                Funcoes.getNomeImpressorasLocais(), ParametrosLocais.getParametro("cabecalhoEtiqueta") == null ? "" : ParametrosLocais.getParametro("cabecalhoEtiqueta"),
                                ParametrosGerais.getExportarInterface(), ParametrosGerais.getTuboPrimario(), ParametrosGerais.isUtilizarCapacidadeTuboPrimario(), 
                                ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getTipoEtiquetaSoroteca(), ParametrosGerais.getCasasPrecoExame(),
                                ParametrosGerais.getArredondamentoPrecoExame(), p, null, stEstorno,filial);
                    }
                }
            } else {
                Funcoes.mensagem(this, "O protocolo do lote não permite reimpressão de etiquetas", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            // The last argument is a fixed tag that identifies this spot in the logged error.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ReimprimirRelatorioEtiqueta (250)");
        }finally
        {
            Conexao.fecharStatement(st, st2, st3, st4);
        }
    }

    /**
     * Walks every exam of every loaded row, maps it to the support lab's "exam-material" code
     * through getExameApoio, and collects distinct exam codes and distinct material codes in
     * first-seen order. Exams without a mapping are skipped. For example, mappings "GLI-1" and
     * "URE-1" give listaExa "GLI,URE" and listaMat "1". The lists, lab code and lot text go to the
     * exporter; the conf parameter is not read here.
     */
    private void imprimirEtiquetaEvtevex(ReimpressaoRelatorioEtiqueta imp, AbstractConfiguradorProtocolo conf, String xmlConfiguracao, Statement st, int digitosTuboFilial, int digitosTuboRequisicao, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular, String impressoraEtqColeta) {
        ArrayList<String> listaExames = new ArrayList<>();
        ArrayList<String> listaMateriais = new ArrayList<>();

        for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
            ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(i, 3);
            for (Registro exa : exames) {
                String codigoApoio = getExameApoio(exa.getString("fil_kodigo"), exa.getString("exa_codigo"), exa.getString("mco_codigo"), lae_codigo);
                if (Funcoes.textoVazio(codigoApoio)) {
                    continue;
                }
                // The split relies on the "exam-material" form that getExameApoio builds, with the
                // exam code before the first hyphen and the material after it.
                String exaApoio = codigoApoio.split("-")[0];
                String matApoio = codigoApoio.split("-")[1];

                if (!listaExames.contains(exaApoio)) {
                    listaExames.add(exaApoio);
                }

                if (!listaMateriais.contains(matApoio)) {
                    listaMateriais.add(matApoio);
                }
            }
        }
        //gera uma lista com códigos de exames e materiais apoio para imprimir as etiquetas corretamente no Evtevex

        String listaExa = StringUtil.implode(listaExames, ",");
        String listaMat = StringUtil.implode(listaMateriais, ",");

        imp.reimprimirEtiquetas(String.valueOf(lae_codigo), textLote.getText(), null, xmlConfiguracao, listaExa, listaMat, st, digitosTuboFilial, digitosTuboRequisicao, isColetaWeb, arquivar, anular, impressoraEtqColeta, Variaveis.filialPadrao);
    }

    /**
     * Looks up the support-lab mapping of one exam and material at the given branch and lab; it
     * returns null when no row exists, when the XML column is empty, or after showing a SQL error.
     * Otherwise it reads codigoExame and codigoMaterial from the exame tag and joins them with a
     * hyphen. Each call opens and closes its own statement.
     */
    private String getExameApoio(String filial, String exame, String material, int labExterno) {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("select ele_xmllabexterno from examematcoletalabexterno ");
        buf.append(" where fil_codigo = ").append(filial);
        // The exam code is the only quoted value, with single quotes doubled so the SQL literal
        // stays intact; filial, material and lab are appended as numbers.
        buf.append("   and exa_codigo = '").append(exame == null ? null : exame.replace("'", "''")).append("' ");
        buf.append("   and mco_codigo = ").append(material);
        buf.append("   and lae_codigo = ").append(labExterno);

        try {
            ResultSet res = Conexao.executeQuery(st, buf.toString());
            if (!res.next()) {
                return null;
            }
            
            String xml = res.getString("ele_xmllabexterno");
            if(Funcoes.textoVazio(xml)) return null;
            
            String tagExame = StringUtil.getValor(xml, "exame");
            
            String exa_codigo = StringUtil.getValor(tagExame, "codigoExame");
            String mco_codigo = StringUtil.getValor(tagExame, "codigoMaterial");
            res.close();
            
            return exa_codigo + "-" + mco_codigo;

        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar as configurações do exame do laboratório apoio.\n" + e.getMessage(), e.getStackTrace());
            return null;
        }finally
        {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * With a protocol exporter, a configurator loaded with the lab's protocol XML supplies the
     * convênio code and the exporter reprints by lab and lot. Without one, a record per loaded
     * row, holding lot, lab, requisition, branch and its exam list, is handed to
     * ReimprimirRelatorioEtiquetaLabApoio. Any exception is shown and not rethrown.
     */
    private void imprimirRelatorio(boolean isColetaWeb, String filial, Statement st, int digitosTuboRequisicao, int digitosTuboFilial, String impressoraRelatorio) {
        try {
            Protocolo p = Protocolo.getProtocolo(getNomeProtocolo(st, lae_codigo));
            ReimpressaoRelatorioEtiqueta imp = FabricaExportador.novoReimprimirRelatorio(p);

            if (imp != null) {
                AbstractConfiguradorProtocolo conf = FabricaConfigurador.novoConfiguradorProtocolo(this.getTopLevelAncestor(), p, String.valueOf(lae_codigo), filial);
                String xmlConfiguracao = UtilExportadores.getXMLConfiguracaoProtocolo(st, lae_codigo, filial);
                // The XML must be set before getCodigoConvenio, since the configurator only reads
                // the convênio from it.
                conf.setXML(xmlConfiguracao, false);

                imp.reimprimirRelatorio(String.valueOf(lae_codigo), textLote.getText(), conf.getCodigoConvenio(), xmlConfiguracao);

            } else {
                ReimprimirRelatorioEtiquetaLabApoio rel = new ReimprimirRelatorioEtiquetaLabApoio();
                List<Registro> listaRequisicoes = new ArrayList<>();
                for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
                    Registro registro = new Registro();
                    registro.setValor("lex_codigo", textLote.getText());
                    registro.setValor("lae_codigo", String.valueOf(lae_codigo));
                    registro.setValor("req_codigo", modeloRequisicoes.getValueAt(i, 1));
                    registro.setValor("fil_codigo", modeloRequisicoes.getValueAt(i, 0));
                    registro.setValor("fil_codigo", modeloRequisicoes.getValueAt(i, 0));
                    registro.setValor("listaexamestela", (modeloRequisicoes.getValueAt(i, 3)));
                    listaRequisicoes.add(registro);
                }
                rel.reimprimirRelatorioLabApoio(String.valueOf(lae_codigo), textLote.getText(), p, listaRequisicoes, isColetaWeb, filial, st, digitosTuboRequisicao, digitosTuboFilial, impressoraRelatorio);
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ReimprimirRelatorioEtiqueta (270)");
        }
    }

    /**
     * Lab, lot field and search button are editable only in status 2.
     */
    private void controlaCampos() {
        comboLaboratorio.setEnabled(status == 2);
        textLote.setEnabled(status == 2);
        buttonLote.setEnabled(status == 2);
    }

    /**
     * Printing needs status 2 and at least one loaded requisition.
     */
    private void controlaBotoesEstorno() {
        buttonImprimir.setEnabled((status == 2) && (tableRequisicoes.getRowCount() > 0));
    }

    private void limpaCampos() {
        comboLaboratorio.setSelectedItem(null);
        labSelecionado = null;
        textLote.clear();
        modeloRequisicoes.clear();
        modeloExames.clear();
    }

    /**
     * controlaCampos runs after limpaCampos so the combo, disabled by its own listener once a lab
     * was chosen, is enabled again for the next lot.
     */
    private void novo() {
        limpaCampos();
        status = 2;
        controlaCampos();
        controlaBotoesEstorno();

        ScreenUtil.requisitarFoco(textLote);
    }

    /**
     * Requires a chosen lab and a non-empty lot; a non-numeric lot makes Long.parseLong throw,
     * which the catch shows as an error.
     */
    private void buscaDadosLote() {
        if (comboLaboratorio.getSelectedItem() == null) {
            ScreenUtil.requisitarFoco(comboLaboratorio);
            return;
        }

        if (Funcoes.textoVazio(textLote.getText())) {
            ScreenUtil.requisitarFoco(textLote);
            return;
        }

        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // The condition on a.req_excluida also removes lot rows with no matching requisition,
            // because the null from the left join never equals false.
            StringBuilder buf = new StringBuilder("select c.fil_kodigo, a.req_codigo, b.pac_nome, c.lae_codigo ");
            buf.append("from loteexternorequisicao c ");
            buf.append("left join requisicao a on c.fil_kodigo = a.fil_codigo and c.req_codigo = a.req_codigo ");
            buf.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
            buf.append("where c.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append(" and c.lex_codigo = ").append(Long.parseLong(textLote.getText().trim()));
            buf.append(" and c.lae_codigo = ").append(labSelecionado.codigoLab);
            buf.append(" and a.req_excluida = false ");
            buf.append(" order by c.fil_kodigo, a.req_codigo ");

            ResultSet rs = Conexao.executeQuery(st, buf);

            if (rs.next()) {
                boolean parar = false;

                // Every row matches labSelecionado.codigoLab, so the first row's lae_codigo serves
                // for the whole lot.
                lae_codigo = rs.getInt("lae_codigo");
                Protocolo p = Protocolo.getProtocolo(getNomeProtocolo(st2, lae_codigo));
                // Each assignment sets parar as it tests, so parar is true only when the current
                // mode's reprint flag is off for the protocol; the second test runs only if the
                // first is false.
                if (parar = (tipo == TIPO_ETIQUETA && !p.getReimprimirEtiquetas())) {
                    Funcoes.mensagem(this, "O protocolo do lote não permite a reimpressão de etiquetas", JOptionPane.INFORMATION_MESSAGE);
                } else if (parar = (tipo == TIPO_RELATORIO && !p.getReimprimirRelatorio())) {
                    Funcoes.mensagem(this, "O protocolo do lote não permite a reimpressão de relatório de requisições enviadas", JOptionPane.INFORMATION_MESSAGE);
                }

                if (!parar) {
                    // Disabling the lot controls stops a second Enter from appending the same lot
                    // again, since rows are added without clearing the table; novo clears and
                    // re-enables them.
                    textLote.setEnabled(false);
                    buttonLote.setEnabled(false);
                    // A do-while is used because the first rs.next() already moved to the first
                    // row; exams are queried on st2 so rs on st stays open.
                    do {
                        ArrayList<Registro> exames = pegaExamesRequisicao(st2, lae_codigo, rs.getString("req_codigo"), textLote.getText(), rs.getString("fil_kodigo"));
                        modeloRequisicoes.addLine(new Object[]{rs.getInt("fil_kodigo"), rs.getString("req_codigo"), rs.getString("pac_nome"), exames});
                    } while (rs.next());
                } else {
                    // novo clears the fields again, resets status and focuses the lot field.
                    limpaCampos();
                    novo();
                }
            } else {
                Funcoes.mensagem(this, "Lote não encontrado", JOptionPane.WARNING_MESSAGE);
                textLote.clear();
                ScreenUtil.requisitarFoco(textLote);
            }

            // Runs after both found and not-found cases so Imprimir matches the rows now in the
            // table.
            controlaBotoesEstorno();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ReimprimirRelatorioEtiqueta: 285");
        } finally {
            Conexao.fecharStatement(st);
            Conexao.fecharStatement(st2);
        }
    }

    /**
     * Returns an empty string when the lab has no row at the default branch, and leaves closing
     * the statement to the caller.
     */
    private String getNomeProtocolo(Statement st, int codigoLaboratorioExterno) throws Exception {
        StringBuilder buf = new StringBuilder("select lae_protocolo from labexterno ");
        buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and lae_codigo = ").append(codigoLaboratorioExterno);

        ResultSet rs = Conexao.executeQuery(st, buf);

        if (rs.next()) {
            return rs.getString("lae_protocolo");
        }
        return "";
    }

    /**
     * Returns the exam records of one requisition in the lot, each a Registro built from the
     * current row with branch, exam, material codes, material abbreviation and exam description;
     * the requisition code is appended unquoted, so it must be numeric text.
     */
    private ArrayList<Registro> pegaExamesRequisicao(Statement st, int laboratorioExterno, String requisicao, String codigoLote, String filialDaRequisicao) throws Exception {
        ArrayList<Registro> retorno = new ArrayList<>();
        // filtra pelo laboratório
        StringBuilder buf = new StringBuilder("select a.fil_kodigo, a.exa_codigo, a.mco_codigo, b.mco_abreviatura, c.exa_descricao ");
        buf.append("from loteexternoexamerequisicao a ");
        buf.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
        buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
        buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
        buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and a.fil_kodigo = ").append(filialDaRequisicao);
        buf.append(" and a.req_codigo = ").append(requisicao);
        buf.append(" and a.lae_codigo = ").append(laboratorioExterno);
        buf.append(" and a.lex_codigo = ").append(Long.parseLong(codigoLote.trim()));

        ResultSet rs = Conexao.executeQuery(st, buf);

        while (rs.next()) {
            retorno.add(new Registro(rs));
        }

        return retorno;
    }
}
