/*
 * Dialog that wraps a Requisicao form for turning a pre-schedule into a requisition, with a side
 * panel in the west region showing what was informed. The constructor converts the Registro into a
 * PreAgendamentoVO and builds the patient-data panel. The form reports card changes through
 * cardReposicionado, which swaps the side panel to the exam list or the exam images on card 3, and
 * back to patient data on other cards. Exams listed from the service can be clicked to add them to
 * the form. The glass-pane helpers forward field messages to the GlassPaneMensagem passed in.
 */
package evtevex.laboratorio.recepcao.preagendamento;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.model.vo.recepcao.preagendamento.PreAgendamentoVO;
import evtevex.service.recepcao.RequisicaoPreAgendamentoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class RequisicaoPreAgendamento extends JDialog implements DisposeListener, ObservadorRequisicao {
  /**
   * Embedded form, created in the constructor; adicionaExameGrid writes into its exam code field.
   */
  public Requisicao requisicao;
  private String situacaoAgendamento = "";
  private JTable table;
  private JPanel painelDadosPaciente = null;
  private JPanel painelExames = null;
  private boolean isNovaRequisicao = false;
  /**
   * Becomes true once at least one image button is built. After that, construirPainelExames reuses
   * the cached imagens map instead of calling the service again. An empty result leaves it false,
   * so the next visit to card 3 queries again.
   */
  private boolean imagensAdicionadas = false;
  /**
   * One image per code, sorted by key, so thumbnails appear in ascending code order; null until
   * the first image fetch.
   */
  private transient TreeMap<Integer, Image> imagens;
  /**
   * Receives the pre-schedule's filial code in the constructor and is exposed through
   * getDialogoZoom.
   */
  private DialogoZoom dialogoZoom = new DialogoZoom();
  private static final int ALTURA_PADRAO_TELA = 690;
  public static final int ALTURA_IMAGEM = 230;
  public static final int LARGURA_IMAGEM = 215;
  /**
   * Source of every value shown in both side panels; its filial code also feeds the zoom dialogs.
   */
  private PreAgendamentoVO dadosPacienteInformados;
  private final RequisicaoPreAgendamentoService service;
  private JScrollPane scrollPanel;
  private JScrollPane scrollPanelExame;
  private GlassPaneMensagem glassPaneMensagem;
  /**
   * Holds the most recently constructed dialog, overwritten by each constructor call and returned
   * by getInstancia.
   */
  static RequisicaoPreAgendamento instancia;

  public RequisicaoPreAgendamento(Frame owner, boolean isNovaRequisicao, String situacaoAgendamento, Date dataAgendamento, Registro registro, GlassPaneMensagem glassPaneMensagem) {
    super(owner, "Criando requisição");
    this.isNovaRequisicao = isNovaRequisicao;
    this.situacaoAgendamento = situacaoAgendamento;
    PreAgendamentoVO vo = new PreAgendamentoVO();
    dadosPacienteInformados = vo.registroToPreAgendamentoVO(registro);
    service = new RequisicaoPreAgendamentoService();

    this.glassPaneMensagem = glassPaneMensagem;

    // Registers for the owner's dispose notification only when the owner is a Laboratorio frame.
    if (owner instanceof Laboratorio) {
      ((Laboratorio) owner).addDisposeListener(this);
    }
    instancia = this;

    // Modal, so showing the dialog blocks the caller until it closes.
    setModal(true);
    getContentPane().setLayout(new BorderLayout());
    setSize(1045, ALTURA_PADRAO_TELA);

    ScreenUtil.centralizar(this);

    requisicao = new Requisicao(Variaveis.tipoFilialPadrao, true, dataAgendamento);
    // Registering as observer routes the form's card changes to cardReposicionado.
    requisicao.adcionarObservador(this);

    getContentPane().add(requisicao, BorderLayout.CENTER);

    // Patient data is the initial west panel; this call also installs the glass pane that the
    // message helpers check for.
    construirPainelDadosPaciente();

    // Overrides the earlier centering by placing the dialog relative to the owner.
    setLocationRelativeTo(owner);
    requisicao.setFecharAoSalvar(true);
    requisicao.defineAcessos();

    // Only a non-blank situation switches the form into schedule mode.
    if (!Funcoes.textoVazio(situacaoAgendamento)) {
      requisicao.setRequisicaoAgendamento(true, situacaoAgendamento);
    }

    dialogoZoom.setFilial(dadosPacienteInformados.getFilial().getCodigo());
  }

  public JPanel getPainelExames() {
    return painelExames;
  }

  public TreeMap<Integer, Image> getImagens() {
    return imagens;
  }

  public DialogoZoom getDialogoZoom() {
    return dialogoZoom;
  }

  /**
   * Works only after construirPainelExames has fetched images, since imagens is null before that.
   * A replaced entry is what the zoom opens next, because each button looks its image up by code
   * at click time.
   */
  public void setImagem(Integer codigo, Image image) {
    imagens.put(codigo, image);
  }

  public static RequisicaoPreAgendamento getInstancia() {
    return instancia;
  }

  @Override
  public void cardReposicionado(int posicaoAtual) {
    // 3 = card da grade de exames da requisição
    if (posicaoAtual == 3) {
      scrollPanel.setVisible(false);
      construirPainelExames();
      if (scrollPanelExame != null) {
        scrollPanelExame.setVisible(true);
      } else {
        scrollPanel.setVisible(true);
      }
    } else {
      // Leaving card 3 while an exam panel is up discards that panel and rebuilds the patient
      // panel. Changes between other cards leave the west region as is.
      if (scrollPanelExame != null) {
        scrollPanelExame.setVisible(false);
        scrollPanelExame = null;

        construirPainelDadosPaciente();
      }
    }
  }

  public void construirPainelExames() {
    // Pre-schedules with images get thumbnail buttons; all others get the exam list from
    // adicionaExamesPanel.
    if (dadosPacienteInformados.preAgendamentoComImagens()) {
      if (painelExames == null) {
        painelExames = ComponenteFactory.novoJPanel(new GridLayout(24, 1, 0, 0), new TitledBorder("Dados Exames"));
      }
      try {
        if (!imagensAdicionadas) {
          // Fetched only until images were added. Later visits rebuild the buttons from the cached
          // map, including entries replaced through setImagem.
          imagens = service.getImagensExames(dadosPacienteInformados);
        }
        painelExames = new JPanel();
        painelExames.setBorder(BorderFactory.createTitledBorder("Dados Exames"));
        imagens.forEach((codigo, imagem) -> {
          ImageIcon icon = new ImageIcon(imagem);
          // Each thumbnail is scaled to 100x100.
          icon.setImage(icon.getImage().getScaledInstance(100, 100, 100));
          JButton img = new JButton(icon);
          img.setEnabled(true);
          img.setName(String.valueOf(codigo));
          img.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
              // On click, a fresh zoom dialog opens over the form's top-level window. It shows the
              // image currently stored under this code and carries the filial and image code.
              if (imagem != null) {
                DialogoZoom z = new DialogoZoom((JDialog) requisicao.getTopLevelAncestor());
                z.setImagem(new ImageIcon(imagens.get(codigo)));
                z.setFilial(dadosPacienteInformados.getFilial().getCodigo());
                z.setCodigoImagem(codigo);

                z.setVisible(true);
              }
            }
          });
          painelExames.add(img);
          imagensAdicionadas = true;
        });
        // Fixed 135x800 preferred size; with horizontal scrolling disabled, the pane scrolls only
        // vertically.
        painelExames.setPreferredSize(new Dimension(135, 800));
        scrollPanelExame = new JScrollPane(painelExames);
        scrollPanelExame.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Adding to WEST makes this pane the component BorderLayout lays out there, in place of
        // the patient panel.
        getContentPane().add(scrollPanelExame, BorderLayout.WEST);
      } catch (Exception e) {
        Funcoes.mensagem(this, "Não foi possível recuperar as imagens do pré-agendamento", Funcoes.MENSAGEM_ERRO);
      }
    } else {
      adicionaExamesPanel(dadosPacienteInformados.getFilial().getCodigo(), dadosPacienteInformados.getCodigo());
    }
  }

  private void construirPainelDadosPaciente() {
    // Installs the shared GlassPaneMensagem, which the three message helpers at the end check for.
    setGlassPane(glassPaneMensagem);
    if (painelDadosPaciente == null) {
      painelDadosPaciente = ComponenteFactory.novoJPanel(new GridLayout(24, 1, 0, 0), new TitledBorder("Dados Informados"));
    }
    // 24 rows by 1 column: each of the 12 label and field pairs below takes two rows.
    painelDadosPaciente = new JPanel(new GridLayout(24, 1, 0, 0));
    painelDadosPaciente.setBorder(BorderFactory.createTitledBorder("Dados informados"));

    TTextField textNomePaciente = new TTextField(200, TTextField.TEXTO);
    textNomePaciente.setEditable(false);
    textNomePaciente.setText(dadosPacienteInformados.getNomePaciente());
    textNomePaciente.setCaretPosition(0);
    painelDadosPaciente.add(new JLabel("Nome"));
    painelDadosPaciente.add(textNomePaciente);

    TTextField textCodFilial = new TTextField(6, TTextField.TEXTO);
    textCodFilial.setEditable(false);
    textCodFilial.setText(dadosPacienteInformados.getFilial().getCodigo().toString());
    textCodFilial.setCaretPosition(0);
    painelDadosPaciente.add(new JLabel("Filial"));
    painelDadosPaciente.add(textCodFilial);

    TTextField textCodigo = new TTextField(20, TTextField.TEXTO);
    textCodigo.setEditable(false);
    textCodigo.setText(dadosPacienteInformados.getCodigoPaciente().toString());
    textCodigo.setCaretPosition(0);
    painelDadosPaciente.add(new JLabel("Código"));
    painelDadosPaciente.add(textCodigo);

    TTextField textEnderecoPaciente = new TTextField(200, TTextField.TEXTO);
    textEnderecoPaciente.setEditable(false);
    textEnderecoPaciente.setText(dadosPacienteInformados.getEnderecoPaciente());
    textEnderecoPaciente.setCaretPosition(0);
    painelDadosPaciente.add(new JLabel("Endereço"));
    painelDadosPaciente.add(textEnderecoPaciente);

    TTextField textNumeroEnderecoPaciente = new TTextField(20, TTextField.TEXTO);
    textNumeroEnderecoPaciente.setEditable(false);
    textNumeroEnderecoPaciente.setText(dadosPacienteInformados.getNumeroEnderecoPaciente());
    textNumeroEnderecoPaciente.setCaretPosition(0);
    painelDadosPaciente.add(new JLabel("Número endereço"));
    painelDadosPaciente.add(textNumeroEnderecoPaciente);

    TTextField textBairroPaciente = new TTextField(200, TTextField.TEXTO);
    textBairroPaciente.setEditable(false);
    textBairroPaciente.setText(dadosPacienteInformados.getBairroPaciente());
    textBairroPaciente.setCaretPosition(0);
    painelDadosPaciente.add(new JLabel("Bairro"));
    painelDadosPaciente.add(textBairroPaciente);

    TTextField textCidadePaciente = new TTextField(200, TTextField.TEXTO);
    textCidadePaciente.setEditable(false);
    textCidadePaciente.setText(dadosPacienteInformados.getCidadePaciente());
    textCidadePaciente.setCaretPosition(0);
    painelDadosPaciente.add(new JLabel("Cidade"));
    painelDadosPaciente.add(textCidadePaciente);

    TTextField textSexoPaciente = new TTextField(10, TTextField.TEXTO);
    textSexoPaciente.setEditable(false);
    // Any value other than "F", ignoring case, is shown as "Masculino".
    String sexoPaciente = dadosPacienteInformados.getSexoPaciente().equalsIgnoreCase("F") ? "Feminino" : "Masculino";
    textSexoPaciente.setText(sexoPaciente);
    textSexoPaciente.setCaretPosition(0);
    painelDadosPaciente.add(new JLabel("Sexo"));
    painelDadosPaciente.add(textSexoPaciente);

    TTextField textCelularPaciente = new TTextField(20, TTextField.TEXTO);
    textCelularPaciente.setEditable(false);
    textCelularPaciente.setText(dadosPacienteInformados.getCelularPaciente());
    textCelularPaciente.setCaretPosition(0);
    painelDadosPaciente.add(new JLabel("Celular"));
    painelDadosPaciente.add(textCelularPaciente);

    TTextField textFonePaciente = new TTextField(20, TTextField.TEXTO);
    textFonePaciente.setEditable(false);
    textFonePaciente.setText(dadosPacienteInformados.getFonePaciente());
    textFonePaciente.setCaretPosition(0);
    painelDadosPaciente.add(new JLabel("Telefone"));
    painelDadosPaciente.add(textFonePaciente);

    TTextField textConvenio = new TTextField(50, TTextField.TEXTO);
    textConvenio.setEditable(false);
    textConvenio.setText(dadosPacienteInformados.getConvenioInformado());
    textConvenio.setCaretPosition(0);
    painelDadosPaciente.add(new JLabel("Convênio"));
    painelDadosPaciente.add(textConvenio);

    TTextField textMedico = new TTextField(50, TTextField.TEXTO);
    textMedico.setEditable(false);
    textMedico.setText(dadosPacienteInformados.getMedicoInformado());
    textMedico.setCaretPosition(0);
    painelDadosPaciente.add(new JLabel("Médico"));
    painelDadosPaciente.add(textMedico);

    // 142 wide and as tall as the dialog.
    painelDadosPaciente.setPreferredSize(new Dimension(142, ALTURA_PADRAO_TELA));
    scrollPanel = new JScrollPane(painelDadosPaciente);
    getContentPane().add(scrollPanel, BorderLayout.WEST);
  }

  /**
   * Builds the text-based exam panel and places it in the west region, 200 wide and as tall as the
   * dialog, scrolling only vertically.
   */
  private void adicionaExamesPanel(int filial, int codigo) {
    if (painelExames == null) {
      painelExames = ComponenteFactory.novoJPanel(new GridLayout(25, 1, 0, 0), new TitledBorder("Dados Exames"));
    }
    adicionaExames();
    painelExames.setPreferredSize(new Dimension(200, ALTURA_PADRAO_TELA));
    scrollPanelExame = new JScrollPane(painelExames);
    scrollPanelExame.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    getContentPane().add(scrollPanelExame, BorderLayout.WEST);
  }

  private void adicionaExames() {
    // A blank free-text description means exams are looked up through the service: a non-empty map
    // becomes clickable labels, and an empty one becomes a fixed notice. Otherwise the typed
    // description is shown as entered.
    if (Funcoes.textoVazio(dadosPacienteInformados.getDescritivoExames())) {
      painelExames = new JPanel(new GridLayout(24, 1, 0, 0));
      painelExames.setBorder(BorderFactory.createTitledBorder("Dados Exames"));
      HashMap<String, String> exames = service.getExames(dadosPacienteInformados);
      if (!exames.isEmpty()) {
        adicionaExamesEvtevex(exames);
      } else {
        examesNaoIdentificados();
      }
    } else {
      examesInformadosManualmente();
    }
  }

  private void examesInformadosManualmente() {
    painelExames = new JPanel();
    painelExames.setBorder(BorderFactory.createTitledBorder("Dados Exames"));
    JTextArea textExame = new JTextArea();
    // Read-only 190x50 area that wraps at word boundaries, so long descriptions break cleanly.
    textExame.setSize(new Dimension(190, 50));
    textExame.setText(dadosPacienteInformados.getDescritivoExames());
    textExame.setWrapStyleWord(true);
    textExame.setLineWrap(true);
    textExame.setEditable(false);
    painelExames.add(textExame);
  }

  private void examesNaoIdentificados() {
    painelExames = new JPanel();
    painelExames.setBorder(BorderFactory.createTitledBorder("Dados Exames"));
    JTextArea textExame = new JTextArea();
    textExame.setSize(new Dimension(190, 50));
    textExame.setText("Os exames não foram identificados ");
    textExame.setWrapStyleWord(true);
    textExame.setLineWrap(true);
    textExame.setEditable(false);
    painelExames.add(textExame);
  }

  private void adicionaExamesEvtevex(HashMap<String, String> exames) {
    // Map keys are exam codes and values are the text shown. Because the map is a HashMap, the
    // labels appear in no set order.
    for (final String codigoExa : exames.keySet()) {
      JLabel labelExame = new JLabel();
      labelExame.setText(exames.get(codigoExa));
      painelExames.add(labelExame);
      labelExame.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      labelExame.addMouseListener(new MouseAdapter() {

        @Override
        public void mouseClicked(MouseEvent e) {
          adicionaExameGrid(codigoExa);
        }
      });
    }
  }

  private void adicionaExameGrid(String codigoExame) {
    // The exam code is written into the form's exam code field first, and only then is the form's
    // pre-schedule add triggered.
    requisicao.getTxtCodExame().setText(codigoExame);
    requisicao.adicionarExamePreAgendamento();
  }

  public void adicionarComponenteMensagem(JComponent componente, String mensagem, int posicao, boolean quebrarLinha) {
    // Acts only when a root pane exists and its glass pane is a GlassPaneMensagem or a JPanel.
    // Null components and blank messages are ignored.
    if (getRootPane() != null && (getRootPane().getGlassPane() instanceof GlassPaneMensagem || getRootPane().getGlassPane() instanceof JPanel)) {
      if (componente != null && mensagem != null && !Funcoes.textoVazio(mensagem)) {
        glassPaneMensagem.adicionarComponenteMensagem(componente, mensagem, posicao, quebrarLinha);
      }
    }
  }

  public void setComponenteMensagemVisivel(boolean isVisible) {
    // Shows or hides the message layer under the same glass-pane check.
    if (getRootPane() != null && (getRootPane().getGlassPane() instanceof GlassPaneMensagem || getRootPane().getGlassPane() instanceof JPanel)) {
      glassPaneMensagem.setVisible(isVisible);
    }
  }

  public void removerComponenteMensagem(JComponent componente) {
    // Same glass-pane check; a null component is ignored.
    if (getRootPane() != null && (getRootPane().getGlassPane() instanceof GlassPaneMensagem || getRootPane().getGlassPane() instanceof JPanel)) {
      if (componente != null) {
        glassPaneMensagem.removerComponenteMensagem(componente);
      }
    }
  }
}
