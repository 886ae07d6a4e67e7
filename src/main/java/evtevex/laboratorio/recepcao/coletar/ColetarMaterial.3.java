package evtevex.laboratorio.recepcao.coletar;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.painelsenhas.ChamadaPaciente;
import evtevex.integracao.painelsenhas.InformacaoSenha;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.integracao.painelsenhas.PainelSenhas;
import evtevex.integracao.painelsenhas.SolicitarFila;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.laboratorio.util.impressao.ImprimirTermoConsentimento;
import evtevex.laboratorio.util.impressao.notificacao.NotificacaoService;
import evtevex.service.cadastro.auxiliares.TermoConsentimentoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class ColetarMaterial extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    private static final long ACESSO_PAINEL_ATENDIMENTO = Long.parseLong("0000600000");

    private JLabel labelObsColeta = new JLabel("Observações de coleta");
    public final JPanel panelCentro = new JPanel(null);

    /**
     * Static, so the last selected requisition is shared by every instance of this screen. It is
     * also used by the term printing menu.
     */
    private static DadosRequisicao requisicaoTemp = null;

    private boolean trocouRequisicao = false;

    /**
     * Static, like modeloExame, so all instances show and edit the same exam grid.
     */
    public static final JTable tableExame = new JTable();

    protected final JButton buttonNotificacao = new JButton("Notificação");

    protected final JPanel panelPergunta = new JPanel(new FlowLayout());

    protected final JPanel panelBotoesA = new JPanel(new FlowLayout(FlowLayout.LEFT));

    protected static final ModeloGridTable modeloExame
            = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame"});

    protected final TTextField txtCodRequisicao = new TTextField(8, 1);

    protected final TAvisoLabel labelVPaciente = new TAvisoLabel();

    protected final JMenu itemTermoConsentimento = new JMenu("Termo de consentimento");

    private JPopupMenu menuNotificacao = new JPopupMenu();
    private JMenuItem itemResponderNotificacao = new JMenuItem("Responder");
    private JMenuItem itemVisualizarNotificacao = new JMenuItem("Visualizar");
    private JMenuItem itemImprimirNotificacao = new JMenuItem("Imprimir");

    protected final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);

    public final JLabel labelCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("cam.gif"));
    public ImageIcon fotoPaciente = null;
    public final JPanel panelFotoPaciente = new JPanel(new BorderLayout());

    protected long ACESSO_NAO_ALTERAR_SITUACAO_SEM_ETIQUETA_IMPRESSA = Long.parseLong("0200600120");

    protected static long ACESSO_TERMO_CONSENTIMENTO = Long.parseLong("0200600123");

    private void adicionarModelosTermoConsentimentoNoMenuImprimir() {
        // The term menu is filled only once while it is empty and either list has entries.
        // atualizaTableNormal empties it when nothing is selected, so it is rebuilt on the next
        // selection.
        if ((tableNormal.getModel().getSize() > 0 || tableUrgente.getModel().getSize() > 0) && itemTermoConsentimento.getItemCount() == 0) {
            List<String> termos = new TermoConsentimentoService().getDescricaoTermos();
            for (String termo : termos) {
                JMenuItem itemTermo = new JMenuItem(termo);
                itemTermoConsentimento.add(itemTermo);
                itemTermo.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // requisicaoTemp is read when the item is clicked, not when the menu is
                        // built, so the patient is the one last selected in either list. Printing
                        // runs on its own thread so the screen is not held up.
                        Runnable impressaoTermoSelecionado = (new ImprimirTermoConsentimento()).
                                enviarImpressaoRun(Variaveis.filialPadrao, txtCodRequisicao.getText(), itemTermo.getText(), ACESSO_TERMO_CONSENTIMENTO, requisicaoTemp.getCodigoPaciente());
                        new Thread(impressaoTermoSelecionado).start();
                    }
                });
            }
        }
    }

    private void montaListener() {

        //Montar popupMenu Notificação
        menuNotificacao.add(itemResponderNotificacao);
        menuNotificacao.add(itemVisualizarNotificacao);
        menuNotificacao.add(itemImprimirNotificacao);

        buttonNotificacao.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                menuNotificacao.show(panelPergunta, buttonNotificacao.getX(), buttonNotificacao.getY() + buttonNotificacao.getHeight());
            }
        });

        itemImprimirNotificacao.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    if (tableExame.getSelectedRow() >= 0) {
                        NotificacaoService service = new NotificacaoService();
                        // Model columns used by the notification menu: 13 holds the
                        // exam-and-material data, 18 the notification text, 11 the insurer, and 10
                        // a flag set once the notification is answered.
                        DadosExameRequisicao exameAux = (DadosExameRequisicao) modeloExame.getValueAt(tableExame.getSelectedRow(), 13);
                        String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 18);
                        service.imprimir(Variaveis.filialPadrao,
                                txtCodRequisicao.getText(), exameAux.getExame().getCodigo(), exameAux.getMaterial().getCodigo(),
                                notificacao);
                    }
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(ColetarMaterial.this, "Erro imprimir a notificação.\n" + e1.getMessage(), e1.getStackTrace());
                }
            }
        });

        itemVisualizarNotificacao.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    if (tableExame.getSelectedRow() >= 0) {
                        NotificacaoService service = new NotificacaoService();
                        DadosExameRequisicao exameAux = (DadosExameRequisicao) modeloExame.getValueAt(tableExame.getSelectedRow(), 13);
                        String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 18);
                        DadosConvenios c = (DadosConvenios) modeloExame.getValueAt(tableExame.getSelectedRow(), 11);
                        service.visualizar(Variaveis.filialPadrao,
                                txtCodRequisicao.getText(), exameAux.getExame().getCodigo(), exameAux.getMaterial().getCodigo(), true, service.getNotificacaoPreenchida(), String.valueOf(c.getCodigoLayout()));
                    }
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(ColetarMaterial.this, "Erro visualizar a notificação.\n" + e1.getMessage(), e1.getStackTrace());
                }
            }
        });

        itemResponderNotificacao.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    if (tableExame.getSelectedRow() >= 0) {
                        NotificacaoService service = new NotificacaoService();
                        DadosExameRequisicao exameAux = (DadosExameRequisicao) modeloExame.getValueAt(tableExame.getSelectedRow(), 13);
                        String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 18);
                        DadosConvenios c = (DadosConvenios) modeloExame.getValueAt(tableExame.getSelectedRow(), 11);
                        service.visualizar(Variaveis.filialPadrao,
                                txtCodRequisicao.getText(), exameAux.getExame().getCodigo(), exameAux.getMaterial().getCodigo(), false, notificacao, String.valueOf(c.getCodigoLayout()));

                        // The grid takes the filled text and the answered flag before the same
                        // text is saved to the requisition exam.
                        modeloExame.setValueAt(service.getNotificacaoPreenchida(), tableExame.getSelectedRow(), 18);
                        modeloExame.setValueAt(new Boolean(true), tableExame.getSelectedRow(), 10);

                        //atualizarExameRequisicao
                        service.atualizarExameRequisicao(Variaveis.filialPadrao,
                                String.valueOf(exameAux.getCodigoRequisicao()), exameAux.getExame().getCodigo(), exameAux.getMaterial().getCodigo(), service.getNotificacaoPreenchida());

                    }
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(ColetarMaterial.this, "Erro responder a notificação.\n" + e1.getMessage(), e1.getStackTrace());
                }
            }
        });

        // Removing the password from its label also drops the label from the button panel and
        // resets the global password.
        lblSenhaGerada.addSenhaRemovidaListener(() -> {
            this.removeSenha();
            Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
        });
    }

    private void painelSenhaSolicitarAtendimento() {
        PainelSenhas painelSenhas = new PainelSenhas();
        if (painelSenhas.contemConfiguracao()) {
            SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(false);
            // No password in the queue ends the flow with a warning. A password is stored globally
            // and shown only when the user confirms the information dialog.
            if (senha == null) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", 2);
                return;
            }
            InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);

            if (infoSenha != null) {
                infoSenha.setVisible(true);
                if (infoSenha.getOK()) {
                    Variaveis.retornoAtendimentoPainelSenhas = senha;
                    this.utilizarSenha();
                }
            }
        }
    }

    private void painelSenhaSolicitarFila() {
        PainelSenhas painelSenhas = new PainelSenhas();
        //verifica se tem configuração de senha
        if (painelSenhas.contemConfiguracao()) {
            List<FilaTotemDTO> filasTotem = painelSenhas.carregarFilasPorTotem();
            SolicitarFila infoSenha = SolicitarFila.novaInstancia(Laboratorio.getInstancia(), filasTotem);
            if (infoSenha != null) {
                infoSenha.setVisible(true);
                //Pressionou OK
                if (infoSenha.getOK()) {
                    // utilizarSenha reads Variaveis.retornoAtendimentoPainelSenhas. Unlike the
                    // attendance flow, this method does not assign it.
                    this.utilizarSenha();
                }
            }
        }
    }

    private void painelRepetirUltimaSenha() {
        PainelSenhas painelSenhas = new PainelSenhas();
        if (painelSenhas.contemConfiguracao()) {
            SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(true);
            if (senha == null) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", 2);
                return;
            }
            InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);

            if (infoSenha != null) {
                infoSenha.setVisible(true);
            }
        }
    }

    private void painelChamarPacientePorNome() {
        ChamadaPaciente chamadaPaciente = ChamadaPaciente.novaInstancia(Laboratorio.getInstancia());
        // The dialog is prefilled with the patient name only when the patient label has text.
        if (chamadaPaciente != null && !Funcoes.textoVazio(labelVPaciente.getText())) {
            chamadaPaciente.setPaciente(labelVPaciente.getText());
        }
        if (chamadaPaciente != null) {
            chamadaPaciente.setVisible(true);
        }
    }

    protected void utilizarSenha() {
        // Nothing is added to the button panel when the global password has no identifier.
        if (Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null) {
            lblSenhaGerada.
                    setPreferredSize(new Dimension(150, 20));
            lblSenhaGerada.setSenha(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
            lblSenhaGerada.setDataRetirada(Variaveis.retornoAtendimentoPainelSenhas.getDataHora());
            panelBotoesA.add(lblSenhaGerada);
            lblSenhaGerada.repaint();
        }
    }

    private void removeSenha() {
        panelBotoesA.remove(lblSenhaGerada);
        panelBotoesA.repaint();
        Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
    }

    protected String getSenha() {
        // With no identifier set, StringBuilder appends the text "null".
        StringBuilder senha = new StringBuilder("Utilizar Senha: ");
        senha.append(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
        return senha.toString();
    }

    protected void limpaDadosAtendimento() {
        if (!Variaveis.retornoAtendimentoPainelSenhas.getIdentificador().isEmpty()) {
            Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
        }
    }

    protected boolean possuiLinhaSelecionada() {
        // JTable reports -1 when no row is selected.
        return tableExame.getSelectedRow() > -1;
    }

    public synchronized void atualizaTableNormal() {
        // With no selection, the observation label goes back to black and the term menu is
        // emptied.
        if (tableNormal.getSelectedIndex() > -1) {
            atualizaDadosSelecaoNormal();
            this.adicionarModelosTermoConsentimentoNoMenuImprimir();
        } else {
            setarCorPretaObsColeta();
            itemTermoConsentimento.removeAll();
        }
    }

    public static boolean executandoRefresh = false;

    public synchronized void atualizaDadosSelecaoUrgente() {
        // The normal list's selection is cleared first so that only one of the two lists has a
        // selected requisition.
        tableNormal.getSelectionModel().clearSelection();

        // Selection changes are ignored while executandoRefresh is set, so reloading the lists
        // does not reload the requisition data.
        if (!executandoRefresh && tableUrgente.getSelectedIndex() >= 0) {
            DadosRequisicao requisicao = (DadosRequisicao) tableUrgente.getModel().getElementAt(tableUrgente.getSelectedIndex());

            // trocouRequisicao is true when nothing was selected before or the code differs.
            // Selecting the same requisition again leaves it false.
            if (requisicaoTemp != null && requisicaoTemp.getCodigo() == requisicao.getCodigo()) {
                trocouRequisicao = false;
            } else {
                trocouRequisicao = true;
            }

            requisicaoTemp = requisicao;

            mostraDadosRequisicao(requisicao);
            exibirObsColeta(requisicao);
        }
    }

    public synchronized void atualizaDadosSelecaoNormal() {
        tableUrgente.getSelectionModel().clearSelection();

        // Same flow as the urgent list, with an extra guard for an empty model.
        if (!executandoRefresh && tableNormal.getSelectedIndex() >= 0 && tableNormal.getModel().getSize() > 0) {
            int pos = tableNormal.getSelectedIndex();
            DadosRequisicao requisicao = (DadosRequisicao) tableNormal.getModel().getElementAt(pos);

            if (requisicaoTemp != null && requisicaoTemp.getCodigo() == requisicao.getCodigo()) {
                trocouRequisicao = false;
            } else {
                trocouRequisicao = true;
            }

            requisicaoTemp = requisicao;

            mostraDadosRequisicao(requisicao);
            exibirObsColeta(requisicao);
        }
    }

    protected boolean possuiAcesso() {
        return Acesso.getAcesso(ACESSO_PAINEL_ATENDIMENTO);
    }

    protected boolean utilizaFiltroDeSituacoesUrgentes(String filtro) {
        // True only for a non-null filter whose comma split yields at least one item.
        return filtro != null && StringUtil.explode(filtro, ",") != null && StringUtil.explode(filtro, ",").size() > 0;
    }

    void exibirObsColeta(DadosRequisicao requisicao) {
        try {
            // A non-empty collection note makes the label blink with that text. Otherwise the
            // blinking stops and the label goes back to black. Any error is shown to the user, not
            // thrown.
            if (!Funcoes.textoVazio(requisicao.getObsColeta())) {
                piscarObs(true, requisicao.getObsColeta());
            } else {
                piscarObs(false, null);
                setarCorPretaObsColeta();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }

    protected int getQuantidadeExamesMaterial(String material) {
        int qtde = 0;
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, 1) != null && modeloExame.getValueAt(i, 1).toString().equals(material)) {
                qtde++;
                // Counting stops at two, so the result is only 0, 1 or 2. For example, three rows
                // with material "SG" still return 2.
                if (qtde >= 2) {
                    return qtde;
                }
            }
        }
        return qtde;
    }

    protected void setarCorPretaObsColeta() {
        labelObsColeta.setForeground(Color.BLACK);
    }

    protected void showFotoPaciente(boolean mostrar) {
        panelCentro.remove(panelFotoPaciente);
        panelFotoPaciente.removeAll();
        // The panel is always removed and emptied at once, but it is re-added only later on the
        // event thread, so the revalidate and repaint calls below run before the photo is back.
        // Index 0 places it above the other children of the null-layout panel.
        if (fotoPaciente != null && mostrar) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    panelCentro.add(panelFotoPaciente, 0);
                    // The 130x150 panel is placed so its right edge sits 20 px past the camera
                    // label's left edge. For example, a camera at x=300, y=40 gives bounds x=190,
                    // y=60, ending at x=320.
                    panelFotoPaciente.setBounds(labelCamera.getX() + 20 - 130, labelCamera.getY() + 20, 130, 150);
                    panelFotoPaciente.add(new JLabel(fotoPaciente), BorderLayout.CENTER);
                }
            });
        }

        panelFotoPaciente.revalidate();
        panelFotoPaciente.repaint();
        panelCentro.revalidate();
        panelCentro.repaint();
    }

    // Retorna false se algum exame da requisição ainda não tiver etiqueta de coleta impressa
    protected boolean getRequisicaoPossuiEtiquetaColetaImpressa(int codigoRequisicao) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" select (case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa ");
            sql.append(" from examerequisicao a where a.req_codigo = ");
            sql.append(codigoRequisicao);

            ResultSet resultSet = Conexao.executeQuery(getStatement(), sql.toString());
            boolean etiquetaImpressa = false;
            while (resultSet.next()) {
                etiquetaImpressa = resultSet.getBoolean("etiquetaImpressa");
                if (!etiquetaImpressa) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar informação se a etiqueta de coleta já foi impressa.", e.getStackTrace());
            return true;
        }
    }

    protected boolean naoAlterarSituacaoExameSemEtiqueta() {
        return Acesso.getAcesso(ACESSO_NAO_ALTERAR_SITUACAO_SEM_ETIQUETA_IMPRESSA);
    }

    /**
     * Returns true only when collecting all exams, some but not all are printed, and the user
     * answers the dialog with option 0. Every other case shows a message and returns false,
     * including counts that are negative or at or above the row count.
     */
    protected boolean msgNaoAlterarSituacaoExameSemEtiqueta(boolean coletarTodos, int qtdeImpressa) {
        int resultadoConfirmDialog;
        boolean continuar = false;
        if (coletarTodos) {
            if (qtdeImpressa == 0) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Alguns exames não possuem etiqueta de coleta impressa.\nNão é possível coletar todos.", 2);
            } else if (qtdeImpressa > 0 && qtdeImpressa < modeloExame.getRowCount()) {
                resultadoConfirmDialog = Funcoes.mensagem(Laboratorio.getInstancia(), "Alguns exames não possuem etiqueta de coleta impressa.\nDeseja coletar os exames com etiquetas impressas?", 4);
                if (resultadoConfirmDialog == 0) {
                    continuar = true;
                }
            } else {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Etiqueta de coleta não foi impressa. Não é possível alterar a situação.", 2);
            }
        } else {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Etiqueta de coleta não foi impressa. Não é possível alterar a situação.", 2);
        }
        return continuar;
    }
}
