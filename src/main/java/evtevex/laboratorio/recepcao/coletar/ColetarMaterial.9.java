package evtevex.laboratorio.recepcao.coletar;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

public class ColetarMaterial extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    public static final JTable tableExame = new JTable();
    protected final JTextArea txtInfo = new JTextArea();
    protected final JButton buttonPergunta = new JButton("Perguntas");
    protected final JButton buttonNotificacao = new JButton("Notificação");
    protected final JPanel panelPergunta = new JPanel(new FlowLayout());
    protected final JPanel panelInfo = new JPanel(new BorderLayout());
    protected static final ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame"});
    protected final JButton buttonNaoColetado = new JButton("Não coletado");
    protected final JLabel labelVSituacao = new JLabel();
    protected final JLabel labelVUsuario = new JLabel();
    protected final JLabel labelVDataHora = new JLabel();
    protected final TTextField txtCodRequisicao = new TTextField(8, 1);
    protected final JToggleButton buttonChamar = new JToggleButton("Chamar");
    protected final JMenuItem itemMarcarExterno = ComponenteFactory.novoJMenuItem("Marcar como material externo", this);
    public final JMenuItem itemResponder = new JMenuItem("Responder");
    public final JMenuItem itemVisualizar = new JMenuItem("Visualizar");
    protected boolean alterarResposta = Acesso.getAcesso(ACESSO_ALTERAR_RESPOSTA);
    protected Date dataHoraColetaNovosExames = null;
    String motivoRecoleta = "";
    public String situacao = "";

    /**
     * Merges the grid's unsaved state into the freshly loaded requisition, then rebuilds the grid
     * from it. Rows match an exam only when exam code, material code and requisition code are all
     * equal. Returns true when any matched exam's situation differs from the one shown. The grid
     * model is static, so every form shares it.
     */
    public static boolean atualizaObjetosExames(DadosRequisicao requisicao) {
        boolean isSituacaoAlteradaExames = false;
        for (int i = 0; i < requisicao.getExames().size(); i++) {
            DadosExameRequisicao exame = requisicao.getExame(i);
            for (int j = 0; j < modeloExame.getRowCount(); j++) {
                // Column 13 holds the row's DadosExameRequisicao. All column indices here follow
                // the row layout built by addLine below, so changing that layout means updating
                // every getValueAt index.
                DadosExameRequisicao exameAux = (DadosExameRequisicao) modeloExame.getValueAt(j, 13);
                if (exameAux.getExame().getCodigo().equals(exame.getExame().getCodigo()) && exameAux.getMaterial().getCodigo() == exame.getMaterial().getCodigo() && requisicao.getCodigo() == exameAux.getCodigoRequisicao()) {
                    exame.setExame(exameAux.getExame());
                    String usuarioColeta = (String) modeloExame.getValueAt(j, 4);
                    Date dataColeta = (Date) modeloExame.getValueAt(j, 5);
                    String repostaPergunta = (String) modeloExame.getValueAt(j, 7);
                    String situacaoAnterior = modeloExame.getValueAt(j, 14) != null ? modeloExame.getValueAt(j, 14).toString() : null;
                    // A row with no situation but a collection date gives "" rather than null, so
                    // it compares as an empty situation.
                    String situacaoAtual = modeloExame.getValueAt(j, 8) != null ? modeloExame.getValueAt(j, 8).toString() : (dataColeta != null ? "" : null);
                    boolean isAlterado = modeloExame.getValueAt(j, 10) != null && !Funcoes.textoVazio(modeloExame.getValueAt(j, 10).toString());
                    exame.setAlterado(isAlterado);
                    exame.setSituacaoAnterior(Funcoes.textoVazio(situacaoAnterior) ? situacaoAtual : situacaoAnterior);

                    // Both values are trimmed and compared case-insensitively. Both must be
                    // non-null here. The previous situation is null only when columns 14 and 8 are
                    // empty and there is no collection date.
                    if (!exame.getSituacao().trim().equalsIgnoreCase(exame.getSituacaoAnterior().trim())) {
                        isSituacaoAlteradaExames = true;
                        // If the user has not edited the row, the database situation is accepted
                        // and flagged as changed. If the row was edited, the previous situation
                        // keeps the user's value, and column 8 then shows that value.
                        if (!isAlterado) {
                            exame.setSituacaoAlterada(true);
                            exame.setSituacaoAnterior(exame.getSituacao());
                        }
                    } else {
                        // When the situation is unchanged, the collection user and date from the
                        // grid are carried over, so unsaved edits survive the reload.
                        exame.setDataHoraColeta(dataColeta);
                        exame.setUsuarioColeta(usuarioColeta);
                    }
                    break;
                }
            }
        }
        // Clearing must come after the merge above, because the merge reads the old rows.
        modeloExame.clear();
        int contaSituacao = 0;
        for (int i = 0; i < requisicao.getExames().size(); i++) {
            DadosExameRequisicao d = requisicao.getExame(i);
            DadosMaterial mat = d.getMaterial();
            DadosConvenios conv = requisicao.getConvenio();
            mat.setShowAbreviatura(true);
            String motivoRecoleta = "";
            String justificativaRecoleta = "";
            boolean acaoCancelarRecoleta = Boolean.FALSE;
            // Column 8 shows the previous situation for edited exams, so a pending edit stays
            // visible. Columns 15 to 17 always restart empty or false on each rebuild.
            modeloExame.addLine(new Object[]{
                        d.getExame().getCodigo(), // 0
                        mat, // 1
                        d.getExame().getDescricao(), // 2
                        d.getExame(), // 3
                        d.getUsuarioColeta(), // 4
                        d.getDataHoraColeta(), // 5
                        d.getExterno() ? "*" : "", // 6
                        d.getPerguntas(), // 7
                        (d.isAlterado() ? d.getSituacaoAnterior() : d.getSituacao()), // 8
                        (d.getPodeAlterar() ? "*" : ""), // 9
                        (d.isAlterado() ? "*" : ""), // 10
                        conv, // 11
                        d.isEtiquetaImpressa(), // 12
                        d, // 13
                        d.getSituacaoAnterior(), //14
                        motivoRecoleta, //15
                        justificativaRecoleta, //16
                        acaoCancelarRecoleta, // 17
                        d.getNotificacaoExame()        // 18
                    });

            if (d.getSituacao().equalsIgnoreCase("T") || d.getSituacao().equalsIgnoreCase("F")) {
                contaSituacao++;
            }
        }
        return isSituacaoAlteradaExames;
    }

    /**
     * Replaces the requisition's exam list with the non-excluded rows for the default branch.
     * Returns true if any exam is urgent. The ResultSet is closed here; the Statement is not.
     */
    public static boolean carregarDadosExameRequisicao(DadosRequisicao requisicao, boolean alterarColetado) throws SQLException {
        Statement stExames = Conexao.getStatement();
        StringBuilder buf2 = new StringBuilder();
        buf2.append(" select a.exa_codigo "); // 1
        buf2.append("       ,a.mco_codigo "); // 2
        buf2.append("       ,a.exr_datamaterial "); // 3
        buf2.append("       ,a.usr_codmaterial "); // 4
        buf2.append("       ,b.mco_descricao "); // 5
        buf2.append("       ,b.mco_solicitarmat "); // 6
        buf2.append("       ,b.mco_solicitararea "); // 7
        buf2.append("       ,b.mco_abreviatura "); // 8
        buf2.append("       ,a.exr_matexterno "); // 9
        buf2.append("       ,a.exr_resposta "); // 10
        buf2.append("       ,a.exr_situacao "); // 11
        buf2.append("       ,c.emc_instrcoleta "); // 12
        buf2.append("       ,c.emc_pergunta "); // 13
        buf2.append("       ,coalesce(a.exr_urgente, false) as exr_urgente "); // 14
        buf2.append("       ,c.emc_obrigabiometriapaciente as biometria "); // 15
        buf2.append("       ,(case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa"); // 16
        buf2.append("       ,a.exr_descricaomaterial as descricaoMaterial "); // 17
        buf2.append("       ,exa.exa_descricao "); // 18
        buf2.append("       ,a.exr_dataentregaprev "); // 19
        buf2.append("       ,c.prz_codigo "); // 20
        buf2.append("       ,exa.exa_cabecalhonotificacao  "); // 21
        buf2.append("       ,exa.exa_corponotificacao  "); // 22
        buf2.append("       ,a.exr_notificacao as notificacao  "); // 23
        buf2.append("       ,a.exr_integracaohospital as integracaoHospital  "); // 24
        buf2.append("   from examerequisicao a ");
        buf2.append("   join exames exa on a.fil_codigo = exa.fil_codigo and a.exa_codigo = exa.exa_codigo ");
        buf2.append("   left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
        buf2.append("   left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
        // This join and the sector ordering below must stay under the same condition, because the
        // ORDER BY uses the exmsetor alias.
        if (ParametrosGerais.getOrdenarSetor()) {
            buf2.append(" left join examesetor exmsetor on a.fil_codigo = exmsetor.fil_codigo and upper(a.exa_codigo) = upper(exmsetor.exa_codigo) and exmsetor.ese_default = true ");
        }
        buf2.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf2.append("    and a.req_codigo = ").append(requisicao.getCodigo());
        buf2.append("    and a.exr_excluido = false ");
        buf2.append("  order by a.mco_codigo ");
        if (ParametrosGerais.getOrdenarSetor()) {
            buf2.append("        ,exmsetor.set_codigo ");
        }
        buf2.append("          ,c.emc_pagina ");
        buf2.append("          ,c.emc_ordem ");
        buf2.append("         ,a.exa_codigo ");
        buf2.append("         ,a.mco_codigo ");

        ResultSet rsExames = null;
        // The clone is taken before limpaExames clears the list, so the earlier DadosExames
        // objects can still be found and reused.
        DadosRequisicao requisicaoOriginal = requisicao.clone();
        boolean isExameUrgente = false;

        try {
            rsExames = stExames.executeQuery(buf2.toString());
            requisicao.limpaExames();
            while (rsExames.next()) {
                DadosMaterial mat = new DadosMaterial(
                        rsExames.getInt("mco_codigo"),
                        rsExames.getString("mco_descricao"),
                        rsExames.getBoolean("mco_solicitarmat"),
                        rsExames.getBoolean("mco_solicitararea"));
                mat.setAbreviatura(rsExames.getString("mco_abreviatura"));
                if (mat != null) {
                    DadosExames exm = new DadosExames(rsExames.getString("exa_codigo"), rsExames.getString("exa_descricao"));
                    exm.setColeta(rsExames.getString("emc_instrcoleta"));
                    exm.setPerguntas(rsExames.getString("emc_pergunta"));
                    exm.setRespostaPergunta(rsExames.getString("exr_resposta"));
                    exm.setMaterialColetadoExame(rsExames.getString("mco_codigo"));
                    exm.setCodPrazo(rsExames.getString("prz_codigo"));
                    exm.setNotificacaoCabecalho(rsExames.getString("exa_cabecalhonotificacao"));
                    exm.setNotificacaoCorpo(rsExames.getString("exa_corponotificacao"));

                    String situacao = rsExames.getString("exr_situacao");

                    // Once an urgent exam is seen the flag stays true, so one urgent exam marks
                    // the whole result.
                    if (!isExameUrgente) {
                        isExameUrgente = rsExames.getBoolean("exr_urgente");
                    }

                    if (requisicaoOriginal.getExames() != null && !requisicaoOriginal.getExames().isEmpty()) {
                        for (int i = 0; i < requisicaoOriginal.getExames().size(); i++) {
                            DadosExameRequisicao exaReq = requisicaoOriginal.getExame(i);
                            DadosExames dadoExame = exaReq.getExame();
                            // An equal exam loaded earlier replaces the new one, keeping the state
                            // it already held in memory.
                            if (dadoExame.equals(exm)) {
                                exm = dadoExame;
                                break;
                            }
                        }
                    }

                    // && binds tighter than ||. This branch is taken when the situation starts
                    // with "T" or when there is no material date. It clears the collection user,
                    // keeps the date only for GHosp requisitions that have one, and always marks
                    // the exam as editable.
                    if (situacao != null && situacao.startsWith("T") || DBUtil.campoNull(rsExames.getString("exr_datamaterial"))) {
                        Date dataMaterial = (requisicao.isGHosp() && !DBUtil.campoNull(rsExames.getString("exr_datamaterial"))) ? (Date) rsExames.getTimestamp("exr_datamaterial") : null;
                        DadosExameRequisicao dadosExameRequisicao = new DadosExameRequisicao(exm, mat, "", dataMaterial, rsExames.getBoolean("exr_matexterno"),
                                DBUtil.campoNull(rsExames.getString("exr_resposta")) ? "" : rsExames.getString("exr_resposta"), rsExames.getString("exr_situacao"),
                                true, rsExames.getBoolean("exr_urgente"), rsExames.getBoolean("etiquetaImpressa"), rsExames.getString("descricaoMaterial"), requisicao.getCodigo(), rsExames.getString("notificacao"));
                        dadosExameRequisicao.setDataHoraEntregraPrevista((Date) rsExames.getTimestamp("exr_dataentregaprev"));
                        dadosExameRequisicao.setIntegeracaoHospital(rsExames.getString("integracaoHospital"));
                        requisicao.adicionaExame(dadosExameRequisicao);
                    } else {
                        // Collected exam: a null situation becomes "". It is editable when
                        // alterarColetado is set, otherwise only when it already has a situation.
                        DadosExameRequisicao dadosExameRequisicao = new DadosExameRequisicao(exm, mat, rsExames.getString("usr_codmaterial"), rsExames.getTimestamp("exr_datamaterial"), rsExames.getBoolean("exr_matexterno"),
                                DBUtil.campoNull(rsExames.getString("exr_resposta")) ? "" : rsExames.getString("exr_resposta"),
                                DBUtil.campoNull(rsExames.getString("exr_situacao")) ? "" : rsExames.getString("exr_situacao"),
                                alterarColetado ? true : !Funcoes.textoVazio(rsExames.getString("exr_situacao")), rsExames.getBoolean("exr_urgente"), rsExames.getBoolean("etiquetaImpressa"), rsExames.getString("descricaoMaterial"), requisicao.getCodigo(), rsExames.getString("notificacao"));
                        dadosExameRequisicao.setDataHoraEntregraPrevista((Date) rsExames.getTimestamp("exr_dataentregaprev"));
                        dadosExameRequisicao.setIntegeracaoHospital(rsExames.getString("integracaoHospital"));
                        requisicao.adicionaExame(dadosExameRequisicao);
                    }
                }
            }
            return isExameUrgente;
        } finally {
            if (rsExames != null) {
                rsExames.close();
            }
        }
    }

    protected void configuraBotaoChamar(String boxColeta) {
        // Selected only for a non-empty box, so null and blank both mean "not called".
        buttonChamar.setSelected(boxColeta != null && !Funcoes.textoVazio(boxColeta));
        if (buttonChamar.isSelected()) {
            buttonChamar.setText("Chamado");
            buttonChamar.setToolTipText("Clique para remover a chamada do paciente");
        } else {
            buttonChamar.setText("Chamar");
            buttonChamar.setToolTipText("");
        }
    }

    /**
     * Writes grid state back into the cached requisition. Nothing happens unless the field holds a
     * number and that requisition is found in one of the lists. Any row with a collection date
     * receives dataHoraColetaNovosExames rather than its own date.
     */
    protected void atualizaObjetoRequisicao() {
        DadosRequisicao req = null;
        if (Funcoes.isNumeric(txtCodRequisicao.getText())) {
            if ((req = achaObjetoRequisicao(Long.parseLong(txtCodRequisicao.getText()))) != null) {
                for (int i = 0; i < modeloExame.getRowCount(); i++) {

                    int pos = achaPosicaoExame(req, modeloExame.getValueAt(i, 0).toString(), ((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                    if (pos > -1) {
                        DadosExameRequisicao d = req.getExame(pos);
                        d.setSituacao(modeloExame.getValueAt(pos, 8).toString());
                        d.setUsuarioColeta(modeloExame.getValueAt(pos, 4) != null
                                ? modeloExame.getValueAt(pos, 4).toString() : "");
                        d.setDataHoraColeta(modeloExame.getValueAt(pos, 5) != null ? dataHoraColetaNovosExames : null);

                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first exam with this code and material, or -1 when there is none or
     * the requisition has no exam list.
     */
    protected int achaPosicaoExame(DadosRequisicao d, String exame, int material) {
        if (possuiDadosRequisicao(d)) {
            ArrayList exames = d.getExames();
            for (int i = 0; i < exames.size(); i++) {
                DadosExameRequisicao exm = (DadosExameRequisicao) exames.get(i);
                if (exm.getExame().getCodigo().equals(exame) && exm.getMaterial().getCodigo() == material) {
                    return i;
                }
            }
        }
        return -1;
    }

    protected boolean possuiDadosRequisicao(DadosRequisicao d) {
        return (d != null && d.getExames() != null);
    }

    /**
     * Searches the normal list before the urgent one and returns the first match, or null.
     */
    public DadosRequisicao achaObjetoRequisicao(long requisicao) {
        DefaultListModel normal = (DefaultListModel) tableNormal.getModel();
        DefaultListModel urgente = (DefaultListModel) tableUrgente.getModel();

        for (int i = 0; i < normal.getSize(); i++) {
            DadosRequisicao req = (DadosRequisicao) normal.get(i);
            if (req.getCodigo() == requisicao) {
                return req;
            }
        }
        for (int i = 0; i < urgente.getSize(); i++) {
            DadosRequisicao req = (DadosRequisicao) urgente.get(i);
            if (req.getCodigo() == requisicao) {
                return req;
            }
        }
        return null;
    }

    /**
     * Removes only the first match, looking in the normal list first.
     */
    protected void removerObjetoRequisicao(long requisicao) {
        DefaultListModel normal = (DefaultListModel) tableNormal.getModel();
        DefaultListModel urgente = (DefaultListModel) tableUrgente.getModel();

        for (int i = 0; i < normal.getSize(); i++) {
            DadosRequisicao req = (DadosRequisicao) normal.get(i);
            if (req.getCodigo() == requisicao) {
                normal.remove(i);
                return;
            }
        }
        for (int i = 0; i < urgente.getSize(); i++) {
            DadosRequisicao req = (DadosRequisicao) urgente.get(i);
            if (req.getCodigo() == requisicao) {
                urgente.remove(i);
                return;
            }
        }
    }

    protected void mostraInfoExame() {
        // Checks the selection against the row count, because the static model may have been
        // rebuilt with fewer rows.
        if (tableExame.getSelectedRow() >= 0 && modeloExame.getRowCount() > tableExame.getSelectedRow()) {
            DadosExames d = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 3);
            txtInfo.setText(d.getColeta());
            ScreenUtil.posicionaTextoTopo(txtInfo);

            labelVSituacao.setText(Tipos.tipoSituacaoExame((String) modeloExame.getValueAt(tableExame.getSelectedRow(), 8)));
            Color[] cor = Tipos.getCorSituacaoExame((String) modeloExame.getValueAt(tableExame.getSelectedRow(), 8));
            labelVSituacao.setBackground(cor[0]);
            labelVSituacao.setForeground(cor[1]);

            labelVUsuario.setText((String) modeloExame.getValueAt(tableExame.getSelectedRow(), 4));
            Date data = null;
            // A row with no collection date shows the time stored for newly collected exams.
            if (modeloExame.getValueAt(tableExame.getSelectedRow(), 5) == null) {
                data = dataHoraColetaNovosExames;
            } else {
                data = (Date) modeloExame.getValueAt(tableExame.getSelectedRow(), 5);
            }
            mudaBotaoColeta(modeloExame.getValueAt(tableExame.getSelectedRow(), 8).toString(), data);

            String situacao = modeloExame.getValueAt(tableExame.getSelectedRow(), 8).toString();
            // Enabled only when column 9 marks the exam as editable and the situation is empty,
            // "T", "F" or "R".
            buttonNaoColetado.setEnabled(!Funcoes.textoVazio(modeloExame.getValueAt(tableExame.getSelectedRow(), 9).toString()) && (situacao == null || Funcoes.textoVazio(situacao) || situacao.equals("T") || situacao.equals("F") || situacao.equals("R")));
            boolean externo = ((DadosExameRequisicao) modeloExame.getValueAt(tableExame.getSelectedRow(), 13)).getExterno();

            if (!externo) {
                itemMarcarExterno.setText("Marcar como material externo");
            } else {
                itemMarcarExterno.setText("Desmarcar como material externo");
            }
            // Shown if the exam defines questions or the row already holds an answer in column 7.
            panelPergunta.setVisible(!Funcoes.textoVazio(d.getPerguntas()) || !Funcoes.textoVazio(modeloExame.getValueAt(tableExame.getSelectedRow(), 7).toString()));
            buttonPergunta.setVisible(!Funcoes.textoVazio(d.getPerguntas()) || !Funcoes.textoVazio(modeloExame.getValueAt(tableExame.getSelectedRow(), 7).toString()));
            habilitaResposta(d.getRespostaPergunta());
            habilitarNotificacao(d.getNotificacaoCorpo());
            panelInfo.repaint();
        }
    }

    /**
     * Never hides the panel if it is already visible for questions; it only shows it when there is
     * a notification. The argument passed in is the notification body.
     */
    private void habilitarNotificacao(String notificacaoCabecalho) {
        if (!panelPergunta.isVisible()) {
            panelPergunta.setVisible(!Funcoes.textoVazio(notificacaoCabecalho));
        }
        buttonNotificacao.setVisible(!Funcoes.textoVazio(notificacaoCabecalho));
    }

    protected void habilitaResposta(String resposta) {
        itemVisualizar.setVisible(!Funcoes.textoVazio(resposta));
        // Responder stays available while there is no answer yet, or when the user has permission
        // to change answers.
        itemResponder.setVisible(alterarResposta || !itemVisualizar.isVisible());
    }

    protected void mudaBotaoColeta(String situacao, Date data) {
        // "T", "F" and "R" are handled as not yet collected: no date is shown and the button
        // offers to collect. "Coletar" appears for "T", "A coletar" for the others.
        if (situacao.equals("T") || situacao.equals("F") || situacao.equals("R")) {
            labelVDataHora.setText("");
            buttonNaoColetado.setText((situacao.equals("T") ? "Coletar" : "A coletar"));
            buttonNaoColetado.setMnemonic('a');
        } else {
            // Only the time falls back to now when the date is null.
            labelVDataHora.setText(Funcoes.formataData(data) + " "
                    + Funcoes.formataHora((data == null ? new Date() : data), false));
            buttonNaoColetado.setText("Falta material");
            buttonNaoColetado.setMnemonic('a');
        }
        Color[] cor = Tipos.getCorSituacaoExame(situacao);
        labelVSituacao.setText(Tipos.tipoSituacaoExame(situacao));
        labelVSituacao.setBackground(cor[0]);
        labelVSituacao.setForeground(cor[1]);
        // Focus moves to the table only when it has rows.
        if (modeloExame.getRowCount() > 0) {
            tableExame.grabFocus();
        }
    }

}
