package evtevex.laboratorio.recepcao.coletar;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Biometria;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;

public class ColetarMaterial extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    /**
     * The table and its model are static, so every instance of this screen shares the same exam
     * grid.
     */
    public static final JTable tableExame = new JTable();

    protected final JTextArea txtInfo = new JTextArea();
    protected static final ModeloGridTable modeloExame = new ModeloGridTable(
            new String[]{"Código", "Mat.", "Exame"});

    protected final JButton buttonBiometria = new JButton("Impressão digital");
    protected final JLabel labelVUsuario = new JLabel();
    protected final JLabel labelVDataHora = new JLabel();
    protected final TTextField txtCodRequisicao = new TTextField(8, 1);
    protected final TAvisoLabel labelVPaciente = new TAvisoLabel();
    protected final JLabel labelVIdade = new JLabel();
    protected final TAvisoLabel labelVSexo = new TAvisoLabel();
    protected final JLabel labelVUsuarioReq = new JLabel();
    protected final JLabel labelVConvenio = new JLabel();
    protected final JLabel labelVMedico = new JLabel();

    public JTextArea txtClinicos = new JTextArea();

    public final JLabel labelMultiguia = ComponenteFactory.novoJLabel("", null,
            BorderFactory.createLineBorder(Color.RED));

    protected final JMenuItem itemImprimirEtqColetaExame = ComponenteFactory.novoJMenuItem(
            "Etiqueta de coleta (selecionada)", this);
    protected final JMenuItem itemImprimirEtqTriagemExame = ComponenteFactory.novoJMenuItem(
            "Etiqueta de triagem (selecionada)", this);

    protected final JCheckBoxMenuItem itemOrdenarPorDataAlteracao = new JCheckBoxMenuItem(
            "Ordenar requisições por data de alteração");

    public final JLabel labelFoto = new JLabel("");
    public ImageIcon fotoPaciente = null;
    public int status = 1;

    /**
     * Parsing the text keeps the value decimal, 200600104. Written as a literal with a leading
     * zero, Java would read it as octal and produce a different number.
     */
    public static long ACESSO_DESMARCAR_COLETADO = Long.parseLong("0200600104");

    protected String loginColetor = Variaveis.login;

    protected String filtroEstacoes = ParametrosLocais.getParametro("filtroEstacoes") != null ? StringUtil.getValor(ParametrosLocais.getParametro("filtroEstacoes"), "filtro") : "";
    protected String filtroColeta = ParametrosLocais.getParametro("filtroColeta") != null ? StringUtil.getValor(ParametrosLocais.getParametro("filtroColeta"), "filtro") : "";
    protected String filtroConvenios = ParametrosLocais.getParametro("filtroConvenio") != null ? StringUtil.getValor(ParametrosLocais.getParametro("filtroConvenio"), "filtro") : "";
    protected String filtroSituacoesConsiderarUrgente = ParametrosLocais.getParametro("filtroSituacoesConsiderarUrgente") != null
            ? StringUtil.getValor(ParametrosLocais.getParametro("filtroSituacoesConsiderarUrgente"), "filtro")
            : "";

    protected String biometriaPaciente = null;

    protected String integracaoHospital = null;
    protected Date dataHoraColetaNovosExames = null;

    public static boolean executandoRefresh = false;
    public ThreadDados thread = null;
    private DadosConvenios dadosConvenio = null;
    private String codigoDestino = "";

    public String observacaoSelecionada = "";
    public String situacao = "";

    /**
     * Column 8 holds the exam situation code, and column 13 holds the DadosExameRequisicao.
     */
    protected boolean isSituacaoRepeticao(int i) {
        return modeloExame.getValueAt(i, 8).toString().trim().equals("O");
    }

    protected boolean isSituacaoRecoleta(int i) {
        return modeloExame.getValueAt(i, 8).toString().trim().equals("R");
    }

    protected boolean isSituacaoSemResultado(int i) {
        return modeloExame.getValueAt(i, 8) == null
                || modeloExame.getValueAt(i, 8).toString().trim().equals("");
    }

    /**
     * True only under the G_HOSP protocol and when the selected request carries a hospital
     * integration value.
     */
    protected boolean isIntegracaoGHosp() {
        return ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.G_HOSP
                && !Funcoes.textoVazio(integracaoHospital);
    }

    /**
     * Same rule for the Salux protocol.
     */
    protected boolean isIntegracaoSalux() {
        return ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SALUX
                && !Funcoes.textoVazio(integracaoHospital);
    }

    protected boolean existeCodigoRecoleta(int i) {
        return !Funcoes.textoVazio(modeloExame.getValueAt(i, 15).toString());
    }

    /**
     * Monta o trecho de SQL com a maior data/hora de entrega prevista entre os exames do grid.
     */
    protected String pegaMaiorDataEntrega() throws Exception {
        // Null delivery dates are skipped. A null first value is simply replaced by the next
        // non-null one.
        Date maior = null;
        Date temp = null;
        achaObjetoRequisicao(requisicaoSelecionada());
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            DadosExameRequisicao dadosExameRequisicao = (DadosExameRequisicao) modeloExame.getValueAt(i, 13);
            temp = dadosExameRequisicao.getDataHoraEntregraPrevista();
            if (maior == null) {
                maior = temp;
            } else if (!Funcoes.objectIsNull(temp) && maior.compareTo(temp) < 0) {
                maior = temp;
            }
        }
        String dataEntregaPrev = null;
        String horaEntregaPrev = null;
        if (!Funcoes.objectIsNull(maior)) {
            // The date is quoted in MM/dd/yyyy. When no row has a delivery date, both columns
            // receive the SQL word null: ", req_dataentregaprev = null, req_horaentregaprev = null
            // ". The leading comma means the fragment continues an existing SET list.
            dataEntregaPrev = new StringBuilder("'").append(Funcoes.formataData("MM/dd/yyyy", maior)).append("'")
                    .toString();
            horaEntregaPrev = new StringBuilder("'").append(Funcoes.formataHora(maior, false)).append("'").toString();
        }
        StringBuilder retorno = new StringBuilder(", req_dataentregaprev = ");
        retorno.append(dataEntregaPrev);
        retorno.append(", req_horaentregaprev = ");
        retorno.append(horaEntregaPrev);
        retorno.append(" ");
        return retorno.toString();
    }

    /**
     * True as soon as any row is still pending ("T").
     */
    protected boolean verificaColetados() {
        boolean retorno = false;
        for (int i = 0; i < tableExame.getRowCount(); i++) {
            retorno = modeloExame.getValueAt(i, 8).toString().equals("T");
            if (retorno) {
                break;
            }
        }
        return retorno;
    }

    /**
     * Stops the background refresh before touching the grid, so the thread does not reload rows
     * while they are being marked. buscaDados turns it back on.
     */
    protected void coletarTodos() {
        ThreadDados.setPodeExecutar(false);
        boolean isTodosImpressos = true;
        int qtdeImpressa = 0;
        int qtdeNaoImpressa = 0;
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            Boolean isEtiquetaImpressa = (Boolean) modeloExame.getValueAt(i, 12);
            String situacao = (String) modeloExame.getValueAt(i, 8);
            // A row counts as printed only if its label is printed (column 12) and its situation
            // is T, R or F. Rows in recollection ("R") are not counted when the user holds the
            // no-alter-recollection access.
            if ((!Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) || !situacao.equals("R")) && isEtiquetaImpressa
                    && (situacao.equalsIgnoreCase("T") || situacao.equalsIgnoreCase("R")
                    || situacao.equalsIgnoreCase("F"))) {
                qtdeImpressa++;
            }
        }
        qtdeNaoImpressa = modeloExame.getRowCount() - qtdeImpressa;
        DadosRequisicao req = achaObjetoRequisicao(requisicaoSelecionada());
        if (req != null) {
            // isTodosImpressos is updated only when a request is selected. Otherwise it stays true
            // and the missing-label check below is skipped.
            req.setEtiquetaColetaImpressa(isTodosImpressos = qtdeImpressa == modeloExame.getRowCount());
        }
        // When some labels are missing and the parameter forbids collecting without a label, the
        // dialog decides whether to go on. A false answer aborts with nothing changed.
        if (req != null && !isTodosImpressos && naoAlterarSituacaoExameSemEtiqueta()
                && !msgNaoAlterarSituacaoExameSemEtiqueta(true, qtdeImpressa)) {
            return;
        }
        if (req != null) {
            // Under Salux a request must be in collection first. A null flag is not treated as
            // blocking.
            if (ParametrosGerais.getProtocoloIntegracaoHospital().equals(ProtocoloIntegracaoHospital.SALUX)
                    && req.getEmColetaSalux() != null && !req.getEmColetaSalux()) {
                Funcoes.mensagem(this,
                        "A Requisição deve estar 'EM COLETA' para que seus exames sejam coletados!", 2);
                return;
            }
            boolean exige = false;
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                DadosExames exame = (DadosExames) modeloExame.getValueAt(i, 3);
                if (modeloExame.getValueAt(i, 8).toString().equals("R")) {
                    try {
                        // Recollection rows get their interfacing situation reset to 0 before
                        // being collected again. A failure is only logged, and the loop goes on.
                        DBUtil.setExameSituacaoInterfaceamento(Conexao.getStatement(), Variaveis.filialPadrao,
                                String.valueOf(req.getCodigo()), exame.getCodigo(),
                                String.valueOf(exame.getCodigoMaterialColetado()), 0);
                    } catch (SQLException e) {
                        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ColetarMaterial (2838)");
                    }
                }
                // Fingerprint is demanded only once per request: when it is not yet verified, the
                // patient has enrolled biometry, and a pending ("T") row requires it.
                if (!req.isBiometriaVerificada() && biometriaPaciente != null && !Funcoes.textoVazio(biometriaPaciente)
                        && modeloExame.getValueAt(i, 8).equals("T") && exame.isObrigaBiometriaPaciente()) {
                    exige = true;
                    break;
                }
            }
            if (exige) {
                Funcoes.mensagem(this, "Há exames que exigem a impressão digital do paciente.", 2);
                if (!verificaImpressaoDigital()) {
                    return;
                }
                // Marks the request so later calls do not ask for the fingerprint again.
                req.setBiometriaVerificada(true);
            }
        }
        // The first collection sets the timestamp, and later calls reuse it until it is cleared.
        if (dataHoraColetaNovosExames == null) {
            dataHoraColetaNovosExames = new Date();
        }
        // Applies only when printed and unprinted rows are mixed. Then only rows with a printed
        // label are collected. If no label is printed and the user went on, every pending row is
        // collected.
        boolean validandoAcesso = qtdeImpressa > 0 && qtdeNaoImpressa > 0 && naoAlterarSituacaoExameSemEtiqueta();
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, 8).toString().equals("T")
                    || modeloExame.getValueAt(i, 8).toString().equals("R")) {
                String situacao = (String) modeloExame.getValueAt(i, 8);
                if ((!Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) || !situacao.equals("R"))
                        && (!validandoAcesso || (Boolean) modeloExame.getValueAt(i, 12))) {
                    DadosExames exame = (DadosExames) modeloExame.getValueAt(i, 3);
                    DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(i, 1);
                    DadosExameRequisicao exameRequisicao = (DadosExameRequisicao) modeloExame.getValueAt(i, 13);
                    String descricaoMaterial = exameRequisicao.getDescricaoMaterial();
                    if (material != null && material.getSolicitar()
                            && Funcoes.textoVazio(exameRequisicao.getDescricaoMaterial())) {
                        descricaoMaterial = pedirDescricaoMaterial(descricaoMaterial, exame.getCodigo(),
                                exame.getDescricao());
                    }
                    exameRequisicao.setDescricaoMaterial(descricaoMaterial);
                    Date novaDataHoraEntregaPrevista = recalculaDataEntrega(exameRequisicao.getDataHoraEntregraPrevista(),
                            Variaveis.filialPadrao, exame.getCodPrazo(), exameRequisicao.getExame().getCodigo(),
                            String.valueOf(material.getCodigo()), String.valueOf(req.getConvenio().getCodigo()),
                            req.getCodigoDestino());
                    ((DadosExameRequisicao) modeloExame.getValueAt(i, 13))
                            .setDataHoraEntregraPrevista(novaDataHoraEntregaPrevista);
                    // A collected row gets the collector, the current time, a blank situation and
                    // the "*" flag in column 10. salvar then works from these values.
                    modeloExame.setValueAt(loginColetor, i, 4);
                    modeloExame.setValueAt(new Date(), i, 5);
                    modeloExame.setValueAt(" ", i, 8);
                    modeloExame.setValueAt("*", i, 10);
                }
            }
        }
        salvar(validandoAcesso);
    }

    protected String pedirDescricaoMaterial(String descricaoMaterial, String codigoExame, String descricaoExame) {
        String retorno = Funcoes.showDigitacao((Window) getTopLevelAncestor(), "Material coletado",
                Funcoes.textoVazio(descricaoMaterial)
                ? "Descrição do material coletado para o exame \n" + descricaoExame + " [" + codigoExame + "]"
                : "Material: " + descricaoMaterial, descricaoMaterial);
        // Cancelling the dialog keeps the previous description.
        if (retorno == null) {
            retorno = descricaoMaterial;
        }
        // Caps the description at 100 characters, so a 130-character entry keeps its first 100.
        if (retorno.length() > 100) {
            retorno = retorno.substring(0, 100);
        }
        return retorno;
    }

    protected void removeRequisicaoGrid(String codigo) {
        // Non-numeric codes are ignored. The urgent list is searched first, and only the first
        // match in either list is removed.
        if (!Funcoes.isNumeric(codigo)) {
            return;
        }
        boolean removido = false;
        DefaultListModel m = (DefaultListModel) tableUrgente.getModel();
        for (int i = 0; i < m.getSize(); i++) {
            if (((DadosRequisicao) m.get(i)).getCodigo() == Integer.parseInt(codigo)) {
                m.remove(i);
                removido = true;
                break;
            }
        }
        if (!removido) { // não estava na lista urgente, procura na lista normal
            m = (DefaultListModel) tableNormal.getModel();
            for (int i = 0; i < m.getSize(); i++) {
                if (((DadosRequisicao) m.get(i)).getCodigo() == Integer.parseInt(codigo)) {
                    m.remove(i);
                    break;
                }
            }
        }
    }

    protected void buscaDados() {
        // The collection filter is quoted item by item: "A,B" becomes "'A','B'". Values that are
        // empty or already contain a quote pass through unchanged.
        thread = new ThreadDados(this, tableUrgente, tableNormal,
                Acesso.getAcesso(ACESSO_DESMARCAR_COLETADO),
                !filtroColeta.contains("'") && !Funcoes.textoVazio(filtroColeta) ? "'" + filtroColeta.replaceAll(",", "','") + "'"
                : filtroColeta, filtroSituacoesConsiderarUrgente, itemOrdenarPorDataAlteracao.isSelected(),
                filtroEstacoes, filtroConvenios);
        // Enabled before start so the new thread is allowed to run.
        ThreadDados.setPodeExecutar(true);
        thread.start();
    }

    protected void controlaBotaoBiometria() {
        // The button is hidden when no capture device is configured. It is enabled only when the
        // patient has enrolled biometry and no refresh is running.
        String name = ParametrosLocais.getParametro("biometriaCaptura");
        if (name != null && Biometria.getDispositivo(name) > -1) {
            if (biometriaPaciente != null && !Funcoes.textoVazio(biometriaPaciente)) {
                buttonBiometria.setEnabled(!executandoRefresh);
            } else {
                buttonBiometria.setEnabled(false);
            }
        } else {
            buttonBiometria.setVisible(false);
        }
    } // controlaBotaoBiometria()

    /**
     * @param requisicao Objeto de DadosRequisicao a ser mostrada na tela
     */
    public synchronized void mostraDadosRequisicao(DadosRequisicao requisicao) {
        txtCodRequisicao.setText(String.valueOf(requisicao.getCodigo()));
        labelVPaciente.setText(requisicao.getPaciente());
        labelVPaciente.setNomeSocial(requisicao.getNomeSocial());
        labelVIdade.setText(requisicao.getIdade());
        labelVIdade.setToolTipText(Funcoes.getIdadePorExtenso(requisicao.getDataNascimento(), requisicao.getReqData()));
        labelVSexo.setText(requisicao.getSexo());
        labelVSexo.setGenero(requisicao.getGenero());
        labelVUsuarioReq.setText(requisicao.getUsuario());
        labelVConvenio.setText(requisicao.getConvenio().getFantasia());
        labelVMedico.setText(requisicao.getMedico());
        txtClinicos.setText(requisicao.getDadosClinicos());
        observacaoSelecionada = requisicao.getObs();
        // These fields carry the selected request's state into coletarTodos and the integration
        // checks. They must be set before exams are loaded.
        biometriaPaciente = requisicao.getBiometriaPaciente();
        integracaoHospital = requisicao.getIntegracaoHospital();
        dadosConvenio = requisicao.getConvenio();
        codigoDestino = requisicao.getCodigoDestino();

        this.configuraBotaoChamar(requisicao.getBoxColeta());

        controlaCampos(false);
        final int width = 90;
        final int height = 80;
        fotoPaciente = null;
        if (!DBUtil.campoNull(requisicao.getFoto()) && !Funcoes.textoVazio(requisicao.getFoto())) {
            String imagem64 = requisicao.getFoto();
            try {
                // The photo is stored as Base64. A decode or scaling failure shows a message, and
                // the rest of the request still loads.
                fotoPaciente = new ImageIcon(new Base64().decode(imagem64));
                labelFoto.setIcon(new ImageIcon(fotoPaciente.getImage().getScaledInstance(width, height,
                        java.awt.Image.SCALE_SMOOTH)));
                labelFoto.revalidate();
                labelFoto.repaint();
                labelFoto.getTopLevelAncestor().repaint();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar foto.\n" + ex.getMessage(), ex.getStackTrace());
            }
            posicionaComponentes();
        } else {
            if (labelFoto != null) {
                labelFoto.setIcon(null);
                labelFoto.revalidate();
                labelFoto.repaint();
            }
            if (labelFoto != null) {
                // The label may not be in a window yet, so the repaint is skipped in that case.
                if (labelFoto.getTopLevelAncestor() != null) {
                    labelFoto.getTopLevelAncestor().repaint();
                }
            }

        }

        try {
            Integer[] guias = RecepcaoUtil.verificaMultiGuias(Variaveis.filialPadrao,
                    String.valueOf(requisicao.getCodigo()));
            labelMultiguia.setVisible(guias != null && guias.length > 0);
            posicionaComponentes();
            if (guias != null && guias.length > 0) {
                StringBuilder buf = new StringBuilder();
                for (int s : guias) {
                    // Joins the guide numbers with commas: {12, 15} gives "Multiguias: 12,15", and
                    // {12} gives "Multiguia: 12".
                    buf.append(buf.toString().length() > 0 ? "," : "").append(s);
                }
                labelMultiguia.setText("Multiguia" + (guias.length > 1 ? "s: " : ": ")
                        + buf.toString());
            }
        } catch (SQLException e) {
            // On a query failure the multiguide label keeps its previous visibility and text.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ColetarMaterial (1091)");
        }

        try {
            carregarDadosExameRequisicao(requisicao, Acesso.getAcesso(ACESSO_DESMARCAR_COLETADO));
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados dos exames.\n"
                    + e.getMessage(), e.getStackTrace());
        }

        atualizaObjetosExames(requisicao);
        labelVUsuario.setText("");
        labelVDataHora.setText("");
        txtInfo.setText("");
        status = 3;
        controlaCampos(false);

        if (modeloExame.getRowCount() > 0) {
            tableExame.setRowSelectionInterval(0, 0);
        }
        if (modeloExame.getRowCount() > 0) {
            // Focus is requested after the current event finishes so it is not taken back by the
            // component that triggered the load.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    tableExame.grabFocus();
                }
            });
        }

        // Restores the default menu texts that other actions may have changed.
        itemImprimirEtqColetaExame.setText("Etiqueta de coleta (selecionada)");
        itemImprimirEtqTriagemExame.setText("Etiqueta de triagem (selecionada)");
    } // mostraDadosRequisicao()

}
