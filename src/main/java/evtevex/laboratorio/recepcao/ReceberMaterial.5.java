package evtevex.laboratorio.recepcao;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.util.impressao.notificacao.NotificacaoService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Date;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;

public class ReceberMaterial extends FrmPadrao implements EstornoCaixaListener, CaixaListener {
    private JPanel panelCentro = new JPanel(null);
    private JTable tableExame = new JTable();
    private JPanel panelExame = new JPanel(new BorderLayout());
    private JPanel panelLateral = new JPanel();
    private JPanel panelOpcao = new JPanel(null);
    private JPanel panelReceber = new JPanel(null);
    private JPanel panelCentral = new JPanel(new BorderLayout());
    private JPanel panelInfoRequisicao = new JPanel(null);
    private JPanel panelMultiguia = new JPanel(new BorderLayout());
    private ModeloGridTable modeloExame = new ModeloGridTable(
            new String[] { "C\u00f3digo", "Mat.", "Exame", "Coleta", "Entrega", "Sit" });
    private JButton buttonReceberTodos = new JButton("Receber todos");
    private JButton buttonNovo = new JButton("Novo");
    private JButton buttonSalvar = new JButton("Salvar");
    private JButton buttonCancelar = new JButton("Cancelar");
    private JButton buttonFechar = new JButton("Fechar");
    private JButton buttonBuscaRequisicao = new JButton();
    private JLabel labelUsuario = new JLabel("Usu\u00e1rio:");
    private JLabel labelVUsuario = new JLabel();
    private JLabel labelDataHora = new JLabel("Data/Hora:");
    private JLabel labelVDataHora = new JLabel();
    private JLabel labelRequisicao = new JLabel("Requisi\u00e7\u00e3o:");
    private TTextField txtCodRequisicao = new TTextField(12, 1);
    private TAvisoLabel labelVPaciente = new TAvisoLabel();
    private JLabel labelIdade = new JLabel("Idade:");
    private JLabel labelVIdade = new JLabel();
    private JLabel labelSexo = new JLabel("Sexo:");
    private TAvisoLabel labelVSexo = new TAvisoLabel();
    private JLabel labelNasc = new JLabel("Data Nasc.:");
    private JLabel labelVNasc = new JLabel();
    private JLabel labelConvenio = new JLabel("Conv\u00eanio:");
    private JLabel labelVConvenio = new JLabel();
    private JLabel labelMedico = new JLabel("M\u00e9dico:");
    private JLabel labelVMedico = new JLabel();
    private TTextField txtDataPrevista = new TTextField(10, 4);
    private TTextField txtHoraPrevista = new TTextField(5, 6);
    private JCheckBox checkAvisar = new JCheckBox("Avisar paciente");
    private JButton buttonBuscaDataPrevista = new JButton("");
    private JButton buttonExterno = new JButton("Mat. Externo");
    private JButton buttonPergunta = new JButton("Perguntas \u25bc");
    private JLabel labelSaldo = new JLabel("Saldo: ");
    private JButton buttonOpcoes = new JButton("Op\u00e7\u00f5es \u25bc");
    private JRadioButton buttonAColetar = ComponenteFactory.novoJRadioButton(Tipos.tipoSituacaoExame("T"), 'o', null,
            null, null);
    JPanel panelSituacoes = new JPanel(new GridLayout(2, 2));
    private TTextField textFilial = new TTextField(5, 1);
    private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'l', null, textFilial);
    private JButton buttonFilial = ComponenteFactory.novoJButton(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            pesquisarFilial();
        }
    }, true);
    private JLabel labelFoto = new JLabel();
    private JLabel labelCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("cam.gif"));
    private ImageIcon fotoPaciente = null;
    private int codigoPaciente = -1;
    private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[] { "C\u00f3digo", "Data" },
            new int[] { 60, 0 }, tableMultiguia);
    private boolean isExibirMultiguia = false;
    private boolean isExibirAlertas = false;
    private int status = 1;
    private double saldo = 0;
    private Caixa caixa = new Caixa(this);
    private DadosConvenios convenio;
    private DadosConvenios convenioRepasse = null;
    private String tempoJejum = "";
    private String tempoDum = "";
    private Double volume = (double) 0;
    private String tempo = "";
    private boolean dumNaoInformado = false;
    private boolean jejumNaoInformado = false;
    private boolean deviaGuiaRepasse = false;
    /**
     * The string is parsed to a long, so leading zeros drop out. "0200700101" and "200700101" name
     * the same access.
     */
    private final long ACESSO_RECEBER = Long.parseLong("0200700101");
    private final long ACESSO_RECEBER_TODOS = Long.parseLong("0200700102");
    private Caixa[] registroCaixa;
    boolean alterarDataFatura = false;
    /**
     * This is computed once, when the form is built. A later change in integration type or access
     * takes effect only on a new instance.
     */
    boolean mostrarFilial = !ParametrosGerais.getTipoIntegracao().equals("N") || Acesso.getAcesso(ACESSO_MUDAR_FILIAL);
    private String integracaoHospital = null;

    boolean parametroAColetar = false;

    private Date dataHoraColetaNovosExames = null;
    private boolean isDataEntregaManual = false;
    private String codigoDestino = "";
    /**
     * Posiciona os campos na tela
     */
    private void posicionaComponentes() {
        panelMultiguia.setVisible(isExibirMultiguia);
        panelInfoRequisicao.setPreferredSize(new Dimension(0, 25));
        panelMultiguia.setPreferredSize(new Dimension(140, 5));
        labelCamera.setVisible(fotoPaciente != null);
        panelReceber.setMinimumSize(new Dimension(230, 108));
        panelReceber.setPreferredSize(new Dimension(230, 108));
        panelOpcao.setMinimumSize(new Dimension(230, 140));
        panelOpcao.setPreferredSize(new Dimension(230, 140));

        int posLinha = 45;
        int altura = 74;
        // Any filial type other than "A" adds an Idade/Sexo/Nasc row to the header, so both lists
        // start 20 px lower to make room for it.
        if (!Variaveis.tipoFilialPadrao.equals("A")) {
            posLinha = 65;
            altura = 94;
        }
        // The side panel and exam list start at posLinha and always leave 29 px below them (74-45
        // = 94-65 = 29). With panelCentro 600 px high and filial type "A", the side panel runs
        // from y 45 to y 571, is 230 px wide and ends 5 px from the right edge.
        panelLateral.setBounds(new Rectangle(panelCentro.getWidth() - 235, posLinha, 230,
                panelCentro.getHeight() - altura));
        // These bounds must be set before the header below, because every header position is
        // computed from panelExame.getX(), which is 5 here.
        panelExame.setBounds(new Rectangle(5, posLinha, panelCentro.getWidth() - 240, panelCentro.getHeight() - altura));

        revalidate();

        labelUsuario.setBounds(new Rectangle(5, 15, 69, 14));
        labelVUsuario.setBounds(new Rectangle(75, 13, 150, 20));
        labelDataHora.setBounds(new Rectangle(5, 38, 69, 14));
        labelVDataHora.setBounds(new Rectangle(75, 36, 150, 20));
        panelSituacoes.setBounds(new Rectangle(5, 59, 220, 44));

        // Exibir componentes da filial
        int diferenca = mostrarFilial ? 175 : 0;
        if (mostrarFilial) {
            labelFilial.setBounds(new Rectangle(panelExame.getX(), 7, 75, 14));
            textFilial.setBounds(new Rectangle(panelExame.getX() + 73, 5, 80, 20));
            buttonFilial.setBounds(new Rectangle(panelExame.getX() + 154, 5, 20, 20));
        } else {
            labelFilial.setVisible(false);
            textFilial.setVisible(false);
            buttonFilial.setVisible(false);
        }

        labelRequisicao.setBounds(new Rectangle(panelExame.getX() + diferenca, 7, 75, 14));
        txtCodRequisicao.setBounds(new Rectangle(panelExame.getX() + 73 + diferenca, 5, 80, 20));
        buttonBuscaRequisicao.setBounds(new Rectangle(panelExame.getX() + 155 + diferenca, 5, 20, 20));
        // The patient name fills the rest of panelCentral. For example, a width of 800 with
        // panelExame at x 5, no filial and no photo gives x 181 and width 615. A photo takes 20 px
        // off the width for the camera icon, which is placed 1 px to the right of the name.
        labelVPaciente.setBounds(new Rectangle(panelExame.getX() + 176 + diferenca, 5,
                panelCentral.getWidth() - (panelExame.getX() + 180) - (this.fotoPaciente != null ? 20 : 0) - diferenca,
                20));
        if (this.fotoPaciente != null)
            labelCamera.setBounds(new Rectangle(labelVPaciente.getX() + labelVPaciente.getWidth() + 1,
                    labelVPaciente.getY(), 20, 20));

        // Labels sit 3 px below their 20 px fields so the text lines up. Each header row advances
        // 22 px for labels and 21 px for fields.
        int linhaLabel = 4;
        int linhaCampo = 1;

        if (!Variaveis.tipoFilialPadrao.equals("A")) {
            labelIdade.setBounds(new Rectangle(panelExame.getX(), linhaLabel, 140, 14));
            labelVIdade.setBounds(new Rectangle(panelExame.getX() + 73, linhaCampo, 101, 20));

            labelSexo.setBounds(new Rectangle(panelExame.getX() + 213, linhaLabel, 140, 14));
            labelVSexo.setBounds(new Rectangle(panelExame.getX() + 248, linhaCampo, 102, 20));

            labelNasc.setBounds(new Rectangle(panelExame.getX() + 395, linhaLabel, 140, 14));
            labelVNasc.setBounds(new Rectangle(panelExame.getX() + 467, linhaCampo, 101, 20));

            linhaLabel += 22;
            linhaCampo += 21;
        }

        labelConvenio.setBounds(new Rectangle(panelExame.getX(), linhaLabel, 140, 14));
        labelVConvenio.setBounds(new Rectangle(panelExame.getX() + 73, linhaCampo,
                panelCentro.getWidth() - (panelExame.getX() + 78), 20));

        linhaLabel += 22;
        linhaCampo += 21;

        labelMedico.setBounds(new Rectangle(panelExame.getX(), linhaLabel, 140, 14));
        labelVMedico
                .setBounds(new Rectangle(panelExame.getX() + 73, linhaCampo, panelCentro.getWidth() - (panelExame.getX() + 78), 20));
    }

    private String getCodigoFilial() {
        // An empty filial field falls back to Variaveis.filialPadrao.
        return !Funcoes.textoVazio(textFilial.getText()) ? textFilial.getText() : Variaveis.filialPadrao;
    }

    public static long getModuloAcesso() {
        return Long.parseLong("0200700100");
    }

    public static long getModuloAcessoNaoAlterarRecoleta() {
        return Long.parseLong("0200700133");
    }

    /**
     * Define os acessos
     */
    public void defineAcessos() {
        buttonFechar.setVisible(Acesso.getAcesso(getModuloAcesso()));
        buttonReceberTodos.setVisible(Acesso.getAcesso(ACESSO_RECEBER_TODOS));
        buttonSalvar.setVisible(Acesso.getAcesso(ACESSO_RECEBER));
        buttonOpcoes.setVisible(true);
    }
    /**
     * Limpa campos da tela
     */
    private void limpaCampos() {
        // This only hides the button. Clearing never makes it visible again.
        if(!parametroAColetar) {
        	buttonAColetar.setVisible(false);
        }
        this.modeloExame.clear();
        this.labelVUsuario.setText("");
        this.labelVDataHora.setText("");
        this.txtCodRequisicao.clear();
        this.codigoPaciente = -1;
        this.labelVPaciente.setText("");
        this.labelVPaciente.setNomeSocial(null);
        this.labelVIdade.setText("");
        this.labelVIdade.setToolTipText(null);
        this.labelVSexo.setText("");
        this.labelVSexo.setGenero("");
        this.labelVNasc.setText("");
        this.labelVConvenio.setText("");
        this.labelVMedico.setText("");
        this.txtDataPrevista.clear();
        this.txtHoraPrevista.clear();
        this.checkAvisar.setSelected(false);
        this.saldo = 0;
        this.labelSaldo.setText("Saldo:");
        // Status must be 1 before controlaCampos below, so the buttons are set for an empty
        // screen.
        this.status = 1;
        this.caixa.limpaValores();
        this.convenio = null;
        this.convenioRepasse = null;
        this.codigoDestino = "";
        this.tempoJejum = "";
        this.volume = 0d;
        this.tempo = "";
        jejumNaoInformado = false;
        this.tempoDum = "";
        dumNaoInformado = false;
        this.labelFoto.setIcon(null);
        fotoPaciente = null;
        deviaGuiaRepasse = false;
        isExibirMultiguia = false;
        isExibirAlertas = false;
        this.modeloMultiguia.clear();
        // This runs after the photo and the multiguia flag are cleared. As a result the camera
        // icon and the multiguia panel are hidden, and the patient name regains the 20 px.
        posicionaComponentes();
        // This leaves the requisition field disabled. novo() enables it again.
        controlaCampos(false);
        alterarDataFatura = false;
        this.dataHoraColetaNovosExames = null;
        this.integracaoHospital = null;
        this.isDataEntregaManual = false;
        this.registroCaixa = null;
        this.caixa.limparPagamentosEstornados();
        // Stops the attention timer on Perguntas and restores black text, so the next requisition
        // does not start highlighted.
        if (chamaAtencaoPerguntas.isRunning()) {
            buttonPergunta.setForeground(Color.black);
            chamaAtencaoPerguntas.stop();
        }
    }

    /**
     * Controla campos da tela
     * 
     * @param habilitaRequisicao
     *            habilitar campo de requisição
     */
    private void controlaCampos(boolean habilitaRequisicao) {
        controlaCampos(habilitaRequisicao, true);
    }

    /**
     * Status 1 enables only Novo, Fechar and the requisition lookup. Status 3 enables editing,
     * saving, cancelling and receiving. Status 2 enables only the Options button.
     */
    private void controlaCampos(boolean habilitaRequisicao, boolean mudarFoco) {
        buttonReceberTodos.setEnabled(status == 3);
        buttonNovo.setEnabled(status == 1);
        buttonSalvar.setEnabled(status == 3);
        buttonCancelar.setEnabled(status == 3);
        buttonFechar.setEnabled(status == 1);

        buttonOpcoes.setEnabled(status == 2 || status == 3);
        controlaSituacoes(status == 3);

        habilitaDesabilitaDataColeta();

        buttonExterno.setEnabled(status == 3);
        buttonEntrega.setEnabled(status == 3);

        buttonPergunta.setEnabled(status == 3);
        buttonImprimir.setEnabled(status == 3);
        // Only users with access 0200700139 get buttonIncorreto disabled here. For everyone else
        // its state is left as it was.
        if (Acesso.getAcesso(Long.parseLong("0200700139"))) {
            this.buttonIncorreto.setEnabled(false);
        }
        this.buttonNotificacao.setEnabled(status == 3);

        buttonBuscaDataPrevista.setEnabled(status == 3);
        // The forecast date and time are locked while "Avisar paciente" is ticked.
        txtDataPrevista.setEnabled(status == 3 && !checkAvisar.isSelected());
        txtHoraPrevista.setEnabled(status == 3 && !checkAvisar.isSelected());
        checkAvisar.setEnabled(status == 3);
        buttonCaixa.setEnabled(status == 3);

        // The checkbox stays visible while it is selected, so a set flag is never hidden. When
        // unselected, it is hidden for users granted access 200700132.
        checkAvisar.setVisible(checkAvisar.isSelected() || !Acesso.getAcesso(Long.parseLong("200700132")));

        txtCodRequisicao.setEnabled(habilitaRequisicao);
        buttonBuscaRequisicao.setEnabled(habilitaRequisicao);

        textFilial.setEnabled(habilitaRequisicao);
        buttonFilial.setEnabled(habilitaRequisicao);

        // Focus goes to the first header field. That is the filial field when it is shown,
        // otherwise the requisition field.
        if (mudarFoco && habilitaRequisicao && status == 1)
            if (mostrarFilial) {
                ScreenUtil.requisitarFoco(textFilial);
            } else {
                ScreenUtil.requisitarFoco(txtCodRequisicao);
            }
    }

    private void montaListener() {
        this.buttonNotificacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuNotificacao.show(panelOpcao, buttonNotificacao.getX(),
                        buttonNotificacao.getY() + buttonNotificacao.getHeight());
            }
        });

        this.itemImprimirNotificacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Nothing happens without a selected row. Column 6 holds the exam and column
                    // 24 the notification text.
                    if (tableExame.getSelectedRow() >= 0) {
                        NotificacaoService service = new NotificacaoService();
                        DadosExames exameAux = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 6);

                        String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 24);
                        service.imprimir(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(),
                                exameAux.getCodigoMaterialColetado(), notificacao);
                    }
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(ReceberMaterial.this, e1.getMessage(), e1.getStackTrace(),
                            "ReceberMaterial (2640)");
                }
            }
        });

        this.itemVisualizarNotificacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (tableExame.getSelectedRow() >= 0) {
                        NotificacaoService service = new NotificacaoService();
                        DadosExames exameAux = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 6);

                        String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 24);
                        // This needs convenio to be set, and limpaCampos sets it to null.
                        service.visualizar(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(),
                                exameAux.getCodigoMaterialColetado(), true, notificacao,
                                String.valueOf(convenio.getCodigoLayout()));
                    }
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(ReceberMaterial.this, e1.getMessage(), e1.getStackTrace(),
                            "ReceberMaterial (2655)");
                }
            }
        });

        this.itemResponderNotificacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (tableExame.getSelectedRow() >= 0) {
                        NotificacaoService service = new NotificacaoService();
                        DadosExames exameAux = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 6);
                        // The material's own code is taken from column 1, while printing and
                        // viewing use the exam's collected-material code.
                        DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(tableExame.getSelectedRow(), 1);

                        String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 24);
                        service.visualizar(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(),
                                exameAux.getCodigoMaterialColetado(), false, notificacao,
                                String.valueOf(convenio.getCodigoLayout()));
                        // The grid is updated before the database, setting the filled notification
                        // and marking column 10 true. If the update throws, the error is shown and
                        // the grid keeps the new values.
                        modeloExame.setValueAt(service.getNotificacaoPreenchida(), tableExame.getSelectedRow(), 24);
                        modeloExame.setValueAt(new Boolean(true), tableExame.getSelectedRow(), 10);
                        service.atualizarExameRequisicao(getCodigoFilial(), txtCodRequisicao.getText(),
                                exameAux.getCodigo(), material.getCodigo(), service.getNotificacaoPreenchida());
                    }
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(ReceberMaterial.this, e1.getMessage(), e1.getStackTrace(),
                            "ReceberMaterial (2672)");
                }
            }
        });
        // When the panel ticket is removed, it is removed here too, and the shared
        // retornoAtendimentoPainelSenhas is reset to an empty DTO.
        this.lblSenhaGerada.addSenhaRemovidaListener(() -> {
            this.removeSenha();
            Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
        });
    }

    private void cancelar() {
        try {
            // Pending SQL is discarded first. If this throws, the screen is not cleared, the
            // ticket stays and status is unchanged; the stack trace is only printed.
            Conexao.anulaSQL();
            limpaCampos();
            removeSenha();
            status = 1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void novo() {
        // limpaCampos already leaves status at 1. The requisition lookup is then enabled and
        // receives focus.
        limpaCampos();
        status = 1;
        controlaCampos(true);
    }

}
