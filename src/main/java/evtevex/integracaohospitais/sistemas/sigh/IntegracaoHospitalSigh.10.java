package evtevex.integracaohospitais.sistemas.sigh;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital {

  private String filialPadrao = Variaveis.filialPadrao;

  /**
   * Each constant pairs a numeric code with the text the version combo shows. Only codes 1, 2 and
   * 3 exist.
   */
  public enum Versao {
    VERSAO_1(1, "Versão 1"),
    VERSAO_2(2, "Versão 2"),
    VERSAO_3(3, "Versão 3");

    int codigo = -1;
    String descricao = "";

    Versao(int codigo, String descricao) {
      this.codigo = codigo;
      this.descricao = descricao;
    }

    public String toString() {
      return descricao;
    }

    /**
     * Linear lookup by numeric code. Any code not listed, such as 0 or 4, yields null, so callers
     * must handle a missing version.
     */
    public static Versao getVersao(int codigo) {
      Versao[] valores = Versao.values();
      for (int i = 0; i < valores.length; i++) {
        if (valores[i].codigo == codigo) {
          return valores[i];
        }
      }
      return null;
    }

    public Integer getCodigo() {
      return codigo;
    }

  }

  /**
   * Configuration dialog for the Sigh integration. The same fields serve two layouts, chosen once
   * in the constructor.
   */
  @SuppressWarnings("serial")
  public class ConfiguradorIntegracaoSigh extends JDialog implements ActionListener {

    /**
     * Multi-select user search for the error-message recipients. It is owned by this dialog, so it
     * opens over it.
     */
    DialogoFiltro dfUsuarioErro = DialogoFiltro.novaInstancia( this, "Pesquisando usuários");

    /**
     * Holds the last confirmed selection under key 0. It is passed back to the search dialog so a
     * reopened search starts from it.
     */
    private Map<Integer,String[]> selecionadosdfUsuarioErro = new HashMap<Integer,String[]>();

    TTextField textIP            = new TTextField(15);
    TTextField textPorta         = new TTextField(5,1);
    TTextField textNomeBanco     = new TTextField(30);
    TTextField textUsuario       = new TTextField(20);
    TTextField textSenha         = new TTextField(15);
    TTextField textNomeIntegracao= new TTextField(30);
    TTextField textTempo         = new TTextField(4,1);
    TTextField textUsuarioEvtevex  = new TTextField(50,3);
    TTextField textMedico        = new TTextField(50,3);
    TTextField textUsuarioErro   = new TTextField();
    TTextField textEmailErro     = new TTextField();

    JLabel labelIP             = new JLabel("IP BD Sigh");
    JLabel labelPorta          = new JLabel("Porta BD Sigh");
    JLabel labelNomeBanco      = new JLabel("Nome BD Sigh");
    JLabel labelUsuario        = new JLabel("Usuário BD Sigh");
    JLabel labelSenha          = new JLabel("Senha BD Sigh");
    JLabel labelNomeIntegracao = new JLabel("Nome Integração");
    JLabel labelTempo          = new JLabel("Tempo (minutos)");
    JLabel labelUsuarioEvtevex   = new JLabel("Usuário Evtevex");
    JLabel labelMedico         = new JLabel("Médico Evtevex");
    JLabel labelUsuarioErro    = new JLabel("Usuário Msg. Erro");
    JLabel labelEmailErro      = new JLabel("E-mail Msg. Erro");

    JLabel labelDescricaoUsuarioEvtevex = new JLabel();
    JLabel labelDescricaoMedico       = new JLabel();
    JLabel labelVersao                = new JLabel("Versão");

    JCheckBox checkIgnorarErros               = new JCheckBox("Não interromper integração ao encontrar 'falhas'");
    JCheckBox checkExportarDadosRequisição        = new JCheckBox("Exportar dados do SIGH ao cadastrar requisição");
    JButton   buttonMedico           = new JButton();
    JButton   buttonUsuarioEvtevex     = new JButton();
    JButton   buttonUsuarioErro      = new JButton();
    JButton   buttonSalvar           = ComponenteFactory.novoJButton("Salvar"  ,'S',this,null,null);
    JButton   buttonCancelar         = ComponenteFactory.novoJButton("Cancelar",'C',this,null,null);

    private @SuppressWarnings("rawtypes") JComboBox comboVersao = new JComboBox(new Object[]{Versao.VERSAO_1, Versao.VERSAO_2, Versao.VERSAO_3});

    private boolean ok = false;
    private String  conselhoMedico = null;
    private String  numeroMedico   = null;
    private String  ufMedico       = null;

    private boolean configurarServidor = false;

    /**
     * With configurarServidor true, the full server form is built, with the search fields,
     * listeners, version, médico and checkboxes. Otherwise only the connection fields are laid
     * out, and none of the search listeners are attached.
     */
    public ConfiguradorIntegracaoSigh(Window owner, boolean configurarServidor) {
      super(owner, "Configurando Sigh");

      this.configurarServidor = configurarServidor;

      if (configurarServidor) {
        montaTelaServidor(owner);
      }
      else {
        montaTelaCliente(owner);
      }
    }

    /**
     * Builds the server form on a GridBagLayout with two column pairs. The left pair is columns 0
     * and 1, and the right pair is columns 2 and 3. A field with a search button spans one column,
     * and its button takes the next.
     */
    public void montaTelaServidor(Window owner) {
      setSize(new Dimension(625, 410));
      setResizable(false);
      setLocationRelativeTo(owner);
      setModal(true);

      JPanel panelCentro = new JPanel(new GridBagLayout());
      this.setLayout(new BorderLayout());
      // NORTH keeps the form at its preferred height instead of stretching it over the dialog.
      this.add(panelCentro, BorderLayout.NORTH);

      Funcoes.imagemPesquisa(buttonUsuarioEvtevex);
      buttonUsuarioEvtevex.setPreferredSize(new Dimension(20,20));
      buttonUsuarioEvtevex.setMinimumSize(new Dimension(20,20));
      buttonUsuarioEvtevex.setMaximumSize(new Dimension(20,20));
      buttonUsuarioEvtevex.addActionListener(this);
      // These search buttons stay out of focus traversal, so Tab and Enter move from field to
      // field.
      buttonUsuarioEvtevex.setFocusable(false);

      Funcoes.imagemPesquisa(buttonUsuarioErro);
      buttonUsuarioErro.setPreferredSize(new Dimension(20,20));
      buttonUsuarioErro.setMinimumSize(new Dimension(20,20));
      buttonUsuarioErro.setMaximumSize(new Dimension(20,20));
      buttonUsuarioErro.addActionListener(this);
      buttonUsuarioErro.setFocusable(false);

      Funcoes.imagemPesquisa(buttonMedico);
      buttonMedico.setPreferredSize(new Dimension(20,20));
      buttonMedico.setMinimumSize(new Dimension(20,20));
      buttonMedico.setMaximumSize(new Dimension(20,20));
      buttonMedico.addActionListener(this);

      labelDescricaoUsuarioEvtevex.setBorder(BorderFactory.createTitledBorder(""));
      labelDescricaoUsuarioEvtevex.setMinimumSize(new Dimension(20,20));
      labelDescricaoUsuarioEvtevex.setPreferredSize(new Dimension(20,20));

      labelDescricaoMedico.setBorder(BorderFactory.createTitledBorder(""));
      labelDescricaoMedico.setMinimumSize(new Dimension(20,20));
      labelDescricaoMedico.setPreferredSize(new Dimension(20,20));

      textUsuarioEvtevex.addKeyListener(new KeyAdapter() {

        @Override
        public void keyPressed(KeyEvent e) {
          // F2 opens the user search. Focus returns to the field whether or not a user was picked.
          if (e.getKeyCode() == KeyEvent.VK_F2) {
            UsuarioVO usuario = (UsuarioVO)(new UsuarioService()).pesquisaVO(Laboratorio.getInstancia(),new UsuarioVO(),"Buscando Usuário",false);
            if (usuario != null) {
              textUsuarioEvtevex.setText(usuario.getCodigo());
              labelDescricaoUsuarioEvtevex.setText(usuario.getNome());
            }
            ScreenUtil.requisitarFoco(textUsuarioEvtevex);
          }
        }

      });

      textUsuarioEvtevex.addFocusListener(new FocusAdapter() {
        // On leaving the field, the typed code is looked up. An empty field just clears the
        // description.
        public void focusLost(FocusEvent e) {
          if (!Funcoes.textoVazio(textUsuarioEvtevex)) {
            UsuarioVO usuario = null;
            try {
              usuario = (UsuarioVO) (new UsuarioService()).getVO(textUsuarioEvtevex.getText());
            }
            catch (Exception e1) {
              // A failed lookup shows the message and then falls through as not found.
              Funcoes.mensagem(Laboratorio.getInstancia(), "Usuário não localizado.", 2);
            }
            if (usuario != null) {
              textUsuarioEvtevex.setText(usuario.getCodigo());
              labelDescricaoUsuarioEvtevex.setText(usuario.getNome());
            }
            else {
              // An unknown code keeps focus in the field with the text selected, until a valid
              // code is entered or the field is emptied.
              labelDescricaoUsuarioEvtevex.setText("Não cadastrado");
              textUsuarioEvtevex.selectAll();
              ScreenUtil.requisitarFoco(textUsuarioEvtevex);
            }
          }
          else {
            labelDescricaoUsuarioEvtevex.setText("");
          }
        }
      });

      textUsuarioErro.addKeyListener(new KeyAdapter() {
        @SuppressWarnings("unchecked")
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_F2) {
            // The search is reset with the current selection map and filial before every opening.
            // The filter reads Variaveis.filialPadrao at this moment, not the value copied into
            // filialPadrao.
            dfUsuarioErro.setDados(selecionadosdfUsuarioErro, "usuario",new String[] {"usr_codigo","usr_nome"},
                                                            new String[] { "Código","Nome" },
                                                            new int[]    { 150, 0 }," fil_codigo = "+Variaveis.filialPadrao);
            dfUsuarioErro.setVisible(true);

            // The stored selection and the field text change only when the search was confirmed
            // and returned something. A cancel leaves both as they were.
            if (dfUsuarioErro != null && dfUsuarioErro.getSelecionados(0) != null && dfUsuarioErro.ok()) {
              selecionadosdfUsuarioErro.put(0, dfUsuarioErro.getSelecionados(0));
              // The field shows the selected values joined with ";".
              textUsuarioErro.setText(StringUtil.implode(dfUsuarioErro.getSelecionados(0),";"));
            }
          }
        }
      });

      // The médico cannot be typed in. It is filled only from the médico search, which keeps its
      // three parts in separate fields.
      textMedico.setEditable(false);
      textMedico.setFocusable(false);
      textMedico.addKeyListener(new KeyAdapter() {
        @SuppressWarnings("unchecked")
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_F2) {
            Hashtable med = Pesquisas.medico(IntegracaoHospitalSigh.ConfiguradorIntegracaoSigh.this, true);
            // A null or empty result is treated as no selection, and the previous médico is kept.
            if (med != null && med.size() > 0) {
              conselhoMedico = (String)med.get("med_conselho");
              ufMedico       = (String)med.get("med_uf");
              numeroMedico   = (String)med.get("med_crm");
              // The text is shown as "conselho uf número", but only conselhoMedico, ufMedico and
              // numeroMedico hold the parts.
              textMedico.setText(conselhoMedico + " " + ufMedico + " " + numeroMedico);
              labelDescricaoMedico.setText((String)med.get("med_nome"));
            }
          }
        }
      });

      textUsuarioErro.setDocument(3);
      textEmailErro.setDocument(17);

      // The search is configured once here, so it is ready even before the first F2. The key
      // listener configures it again on each use.
      dfUsuarioErro.setDados(selecionadosdfUsuarioErro, "usuario",new String[] {"usr_codigo","usr_nome"},
                                                      new String[] { "Código","Nome" },
                                                      new int[]    { 150, 0 }," fil_codigo = "+Variaveis.filialPadrao);
      dfUsuarioErro.setResizable(false);
      dfUsuarioErro.setModal(true);

      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(1,1,1,1);

      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 2;

      panelCentro.add(labelIP,c);

      c.gridy++;
      textIP.setPreferredSize(new Dimension(250,20));
      textIP.setMinimumSize(new Dimension(250,20));
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      panelCentro.add(textIP,c);

      c.gridy++;
      panelCentro.add(labelNomeBanco,c);

      c.gridy++;
      textNomeBanco.setPreferredSize(new Dimension(250,20));
      textNomeBanco.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textNomeBanco,c);

      c.gridy++;
      panelCentro.add(labelUsuario,c);

      c.gridy++;
      textUsuario.setPreferredSize(new Dimension(250,20));
      textUsuario.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textUsuario,c);

      c.gridy++;
      panelCentro.add(labelTempo,c);

      c.gridy++;
      textTempo.setPreferredSize(new Dimension(250,20));
      textTempo.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textTempo,c);

      c.gridy++;
      panelCentro.add(labelUsuarioErro,c);

      // The error-user field is read-only. It changes only through the search selection.
      textUsuarioErro.setEditable(false);
      c.gridy++;
      textUsuarioErro.setPreferredSize(new Dimension(228,20));
      textUsuarioErro.setMinimumSize(new Dimension(228,20));
      // Width 1 leaves column 1 free for the search button beside the field.
      c.gridwidth = 1;

      panelCentro.add(textUsuarioErro,c);

      c.gridx++;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      buttonUsuarioErro.setPreferredSize(new Dimension(20,20));
      buttonUsuarioErro.setMinimumSize(new Dimension(20,20));
      // Zero left inset keeps the button flush against its field.
      c.insets = new Insets(1,0,1,1);
      panelCentro.add(buttonUsuarioErro,c);

      c.gridx = 0;
      c.gridy++;

      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      panelCentro.add(labelUsuarioEvtevex,c);

      c.gridy++;
      textUsuarioEvtevex.setPreferredSize(new Dimension(230,20));
      textUsuarioEvtevex.setMinimumSize(new Dimension(230,20));
      c.gridwidth = 1;
      c.insets = new Insets(1,1,1,1);
      panelCentro.add(textUsuarioEvtevex,c);

      c.gridx++;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;

      buttonUsuarioEvtevex.setPreferredSize(new Dimension(20,20));
      buttonUsuarioEvtevex.setMinimumSize(new Dimension(20,20));
      c.insets = new Insets(1,0,1,1);
      panelCentro.add(buttonUsuarioEvtevex,c);

      c.gridx = 0;
      c.gridy++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      labelDescricaoUsuarioEvtevex.setPreferredSize(new Dimension(249,20));
      labelDescricaoUsuarioEvtevex.setMinimumSize(new Dimension(249,20));
      // The description label spans both columns, below the field and its button.
      c.gridwidth = 2;
      c.insets = new Insets(1,1,1,1);
      panelCentro.add(labelDescricaoUsuarioEvtevex,c);

      c.gridx = 0;
      // Skips one grid row. GridBagLayout collapses empty rows, so this adds no gap.
      c.gridy+=2;
      c.weightx = 0;
      c.fill = GridBagConstraints.HORIZONTAL;

      labelVersao.setPreferredSize(new Dimension(249,20));
      labelVersao.setMinimumSize(new Dimension(249,20));
      c.gridwidth = 2;
      c.insets = new Insets(1,1,1,1);
      panelCentro.add(labelVersao,c);

      c.gridy++;
      panelCentro.add(comboVersao,c);


      // The right column starts again at row 0. A left inset of 20 separates it from the left
      // column.
      c.gridx = 2;
      c.gridy = 0;
      c.insets = new Insets(1,20,1,1);
      panelCentro.add(labelPorta,c);

      c.gridy++;
      textPorta.setPreferredSize(new Dimension(250,20));
      textPorta.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textPorta,c);

      c.gridy++;
      panelCentro.add(labelNomeIntegracao,c);

      c.gridy++;
      textNomeIntegracao.setPreferredSize(new Dimension(250,20));
      textNomeIntegracao.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textNomeIntegracao,c);

      c.gridy++;
      panelCentro.add(labelSenha,c);

      c.gridy++;
      textSenha.setPreferredSize(new Dimension(250,20));
      textSenha.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textSenha,c);

      c.gridy++;
      panelCentro.add(labelEmailErro,c);

      c.gridy++;
      textEmailErro.setPreferredSize(new Dimension(250,20));
      textEmailErro.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textEmailErro,c);

      c.gridy++;
      panelCentro.add(labelMedico,c);

      c.gridy++;
      c.gridwidth = 1;
      textMedico.setPreferredSize(new Dimension(229,20));
      textMedico.setMinimumSize(new Dimension(229,20));
      panelCentro.add(textMedico,c);

      // gridx is now 3, the button slot for the médico field.
      c.gridx++;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;

      buttonMedico.setPreferredSize(new Dimension(20,20));
      buttonMedico.setMinimumSize(new Dimension(20,20));
      c.insets = new Insets(1,0,1,1);
      panelCentro.add(buttonMedico,c);

      c.gridx = 2;
      c.gridy++;
      c.gridwidth = 2;
      c.insets = new Insets(1,20,1,1);

      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      labelDescricaoMedico.setPreferredSize(new Dimension(250,20));
      labelDescricaoMedico.setMinimumSize(new Dimension(250,20));
      panelCentro.add(labelDescricaoMedico,c);

      c.gridy++;
      c.gridwidth = 1;
      panelCentro.add(checkIgnorarErros,c);

      c.gridy++;
      c.gridwidth = 1;
      panelCentro.add(checkExportarDadosRequisição,c);

      // Botoes
      JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      panelBotoes.add(buttonSalvar);
      panelBotoes.add(buttonCancelar);
      c.gridx = 0;
      // The left column ends at row 15, with the version combo, and the right column at row 12.
      // Row 16 puts the buttons below both.
      c.gridy = 16;
      c.gridwidth = 4;
      c.anchor = GridBagConstraints.EAST;

      panelCentro.add(panelBotoes,c);

      Funcoes.montaEnter(panelCentro);
      Funcoes.montaEnter(panelBotoes);

    }

    /**
     * Builds the reduced client form, with only the database connection fields and the integration
     * name.
     */
    public void montaTelaCliente(Window owner) {
      setSize(new Dimension(287, 185));
      setResizable(false);
      setLocationRelativeTo(owner);
      setModal(true);

      JPanel panelCentro = new JPanel(new GridBagLayout());
      this.setLayout(new BorderLayout());
      this.add(panelCentro, BorderLayout.CENTER);

      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(1,1,1,1);

      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 2;

      panelCentro.add(labelIP,c);

      c.gridy++;
      textIP.setPreferredSize(new Dimension(130,20));
      textIP.setMinimumSize(new Dimension(130,20));
      panelCentro.add(textIP,c);

      c.gridy++;
      panelCentro.add(labelNomeBanco,c);

      c.gridy++;
      textNomeBanco.setPreferredSize(new Dimension(130,20));
      textNomeBanco.setMinimumSize(new Dimension(130,20));
      panelCentro.add(textNomeBanco,c);

      c.gridy++;
      panelCentro.add(labelSenha,c);

      c.gridy++;
      textSenha.setPreferredSize(new Dimension(130,20));
      textSenha.setMinimumSize(new Dimension(130,20));
      panelCentro.add(textSenha,c);

      c.gridx = 2;
      c.gridy = 0;
      c.insets = new Insets(1,20,1,1);
      panelCentro.add(labelPorta,c);

      c.gridy++;
      textPorta.setPreferredSize(new Dimension(130,20));
      textPorta.setMinimumSize(new Dimension(130,20));
      panelCentro.add(textPorta,c);

      c.gridy++;
      panelCentro.add(labelUsuario,c);

      c.gridy++;
      textUsuario.setPreferredSize(new Dimension(130,20));
      textUsuario.setMinimumSize(new Dimension(130,20));
      panelCentro.add(textUsuario,c);

      c.gridy++;
      panelCentro.add(labelNomeIntegracao,c);

      c.gridy++;
      textNomeIntegracao.setPreferredSize(new Dimension(130,20));
      textNomeIntegracao.setMinimumSize(new Dimension(130,20));
      panelCentro.add(textNomeIntegracao,c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      // This empty label at column 3 takes weightx 1, so extra width goes to it rather than to the
      // fields.
      panelCentro.add(new JLabel(),c);

      // Botoes
      JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      panelBotoes.add(buttonSalvar);
      panelBotoes.add(buttonCancelar);
      c.gridx = 0;
      // The client rows end at 7. Rows 8 to 13 are empty and collapse, so the buttons sit directly
      // below the fields.
      c.gridy = 14;
      c.gridwidth = 4;
      c.anchor = GridBagConstraints.EAST;

      panelCentro.add(panelBotoes,c);

      Funcoes.montaEnter(panelCentro);
      Funcoes.montaEnter(panelBotoes);
    }

  }
}
