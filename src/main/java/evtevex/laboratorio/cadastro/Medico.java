/*
 * Edits one medico row, keyed by filial, conselho, CRM and UF, together with its child rows:
 * specialties, commissioned and barred convênios, TISS operator codes, destinations, web-blocked
 * exams and contacts. The editor is a three-tab Swing form. A status value drives the form: novo
 * sets 2 and saves with INSERT, editar sets 3 after a search fills the key, and cancelling or a
 * completed save returns to 1. Leaving the UF combo with a CRM typed loads the record into the
 * in-memory lists and sub-panels. salvar writes the parent row, deletes every child table for the
 * key, re-inserts from the lists and panels, queues web-export rows, and then calls
 * Conexao.arquivaSQL, or Conexao.anulaSQL if anything throws.
 */
package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Acesso;
import evtevex.comum.CBOS;
import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MedicoContatoVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.service.cadastro.MedicoContatoService;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.util.CEP;
import evtevex.util.ComponenteUtils;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.ValidaDoc;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Form controller for one medico key (conselho, CRM, UF) at a time. The list fields below mirror
 * the child tables and must be cleared by limparCampos before each load, because the load listener
 * only appends to them.
 */
public class Medico extends FrmCadPadrao implements ActionListener {
    /**
     * Barred convênios read from medicoconvenioproibido and handed to panelProibidos. salvar
     * replaces this list with the panel's list before writing, so edits made in the panel are what
     * get persisted.
     */
    private ArrayList<ObjetoMedicoConvenioProibido> convenioAutorizado = new ArrayList<>();
    /**
     * Raw list whose elements salvar casts to DadosConvenio (code plus commission). It is filled
     * on load from medicoconvenio and replaced wholesale by the ConveniosAutorizados dialog behind
     * buttonComissoes.
     */
    private ArrayList convenioComissao = new ArrayList();
    /**
     * Specialties of the current medico. Filled on load and by adicionaEspecialidade. Their names,
     * comma-joined, are the only thing txtDescEspecialidade shows, e.g. "A,B" for two entries.
     */
    private ArrayList<DadosME> medicoEspecialidade = new ArrayList<>();
    /**
     * TISS operator codes per convênio. Loaded from medicoconveniotiss, shown by panelTiss, and
     * taken back from that panel in salvar.
     */
    private ArrayList<ObjetoMedicoConvenioTISS> convenioTiss = new ArrayList<>();
    /**
     * Destinations with their situation text. Loaded in des_descricao order, shown by
     * panelDestino, and read back from it when saving.
     */
    private ArrayList<ObjetoMedicoDestino> medicoDestino = new ArrayList<>();
    /**
     * Exams with their proibido flag. Written to medicoexameweb and, when web export is on, also
     * sent one by one as medicosexames rows.
     */
    private ArrayList<ObjetoMedicoExame> medicoExame = new ArrayList<>();
    private JTabbedPane tabbed = new JTabbedPane();
    /**
     * First part of the composite key. Together with txtCrm and comboUf it goes into every WHERE
     * clause and every key column written by this form.
     */
    private JComboBox comboConselho = new JComboBox<>(ConstantesGerais.CONSELHOS);
    /**
     * CRM text. novo and editar swap its Document to CODIGO or TEXTO input, and it is upper-cased,
     * so lookups compare with upper() on both sides.
     */
    private TTextField txtCrm = new TTextField(10);
    /**
     * State part of the key. Its focus-lost listener, registered in jbInit, loads the whole
     * record, so it is the last key field the user should leave.
     */
    private JComboBox comboUf = new JComboBox<>(ConstantesGerais.ESTADOS);
    private JLabel labelConselho = new JLabel("Conselho:");
    private JLabel labelNome = new JLabel("Nome:");
    private TTextField txtNome = new TTextField(80);
    private JLabel labelTratamento = new JLabel("Tratamento:");
    private JLabel labelTipo = new JLabel("Tipo:");
    /**
     * Index 0 is saved as "S" and index 1 as "R" (the first letter of the text). On load, only "S"
     * selects index 0; any other value, including null, selects index 1.
     */
    private JComboBox comboTipo = new JComboBox<>(new Object[]{"Solicitante", "Realizante"});
    private JComboBox comboAbrev = new JComboBox<>(new Object[]{"Dr.", "Dra.", "Sr.", "Sra.", "Prof. Dr.", "Profa. Dra.", "Enf.", "Enfa."});
    private JComboBox comboTipoLogradouro = new JComboBox<>(Tipos.arrayTiposLogradouro);
    private JLabel labelEspecialidade = new JLabel();
    private JButton buttonEspecialidades = new JButton();
    private JLabel labelCidade = new JLabel();
    private TTextField txtCodCidade = new TTextField(5, TTextField.INTEIRO);
    private TTextField txtDescEspecialidade = new TTextField(80);
    private TTextField txtDescCidade = new TTextField(80);
    private JLabel labelEndereco = new JLabel();
    private TTextField txtEndereco = new TTextField(80);
    private JLabel labelNumeroEndereco = new JLabel();
    private TTextField txtNumeroEndereco = new TTextField(15);
    private JLabel labelComplemento = new JLabel();
    private TTextField txtComplemento = new TTextField(50);
    private JLabel labelBairro = new JLabel();
    private TTextField txtCodBairro = new TTextField(5);
    private TTextField txtDescBairro = new TTextField(80);
    private JLabel labelCEP = new JLabel();
    /**
     * CEP input. F2 or bBuscaCep fill address, city and neighbourhood from it through
     * CEP.buscarCEP. validaCampos rejects a non-empty CEP of the wrong length.
     */
    private TTextField txtCEP = new TTextField(9, TTextField.CEP);
    private JButton bBuscaCep = ComponenteFactory.novoJButton(this, true);
    private JLabel labelFone = new JLabel();
    private TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private JLabel labelCelular = new JLabel();
    private TTextFieldTelefone txtCelular = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private JLabel labelFax = new JLabel();
    private TTextFieldTelefone txtFax = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    private JLabel labelObservacao = new JLabel();
    /**
     * Observation text capped by TTextAreaDocument at 500 characters. It is stored in med_observ
     * through StringUtil.textoDBEscape.
     */
    private JTextArea txtObserv = new JTextArea(new TTextAreaDocument(500));
    private JLabel labelComissao = new JLabel("Comissão:");
    private TTextField txtComissao = new TTextField(10, TTextField.DECIMAL, 2);
    private JLabel labelEmail = new JLabel();
    private TTextField txtEmail = new TTextField(100);
    private JLabel labelSite = new JLabel();
    private TTextField txtSite = new TTextField(100);
    private JLabel labelPercentualComissao = new JLabel();
    private JButton buttonBuscaCidade = new JButton();
    private JButton buttonBuscaBairro = new JButton();
    /**
     * Commission-per-convênio dialog launcher. It starts hidden and the comboTipo listener shows
     * it only while index 1 is selected.
     */
    private JButton buttonComissoes = ComponenteFactory.novoJButton("Comissões", 'u', null);
    private JButton buttonSenhaWeb = new JButton("Senha web");
    private JButton buttonMensagem = ComponenteFactory.novoJButton("Mensagem", this);
    private JButton buttonSMSEmail = ComponenteFactory.novoJButton("Envio automático", this);
    private JScrollPane scroll;
    private JButton buttonOutrosContatos = ComponenteFactory.novoJButton("Outros contatos", 'O', null);
    private JLabel labelCBO = new JLabel("CBO-S:");
    /**
     * First item is an empty string, so index 0 means no CBO chosen. Every other item is an
     * ObjetoCBO added in Collator order.
     */
    private JComboBox comboCBO = new JComboBox<>();
    private JLabel labelCPF = new JLabel("CPF:");
    /**
     * Accepts up to 14 digits. validaCampos checks shorter values with ValidaDoc mode 8 and treats
     * exactly 14 digits as a CNPJ.
     */
    private TTextField textCPF = new TTextField(14, TTextField.INTEIRO);
    private JLabel labelNascimento = new JLabel("Data nascimento:");
    private TTextField textNascimento = new TTextField(10, TTextField.DATA);
    private JButton buttonNascimento = ComponenteFactory.novoJButton(this, true);
    private JCheckBox checkInativo = new JCheckBox("Inativo");
    /**
     * Uses a null layout, so every child placed on it relies on the absolute bounds set in jbInit.
     */
    JPanel panelDados = new JPanel(null);
    JPanel panelConvenios = new JPanel(new GridBagLayout());
    JPanel panelDestinos = new JPanel(new GridBagLayout());
    /**
     * Sub-panels that own their own tables. controlaCampos switches them between situation 1
     * (editable states) and 2, and limparCampos empties each one.
     */
    MedicoDestino panelDestino = new MedicoDestino();
    MedicoExame panelExame = new MedicoExame();
    MedicoConvenio2 panelProibidos = new MedicoConvenio2(MedicoConvenio2.PROIBIDOS);
    MedicoConvenio2 panelTiss = new MedicoConvenio2(MedicoConvenio2.TISS);
    JPanel panelCelulaEstoque = new JPanel(new GridBagLayout());
    /**
     * Stock cell code. Its focus-lost listener writes the cell description, or "Não cadastrado",
     * into labelDescricaoCelula, and validaCampos tests that text.
     */
    TTextField textCodigoCelula = new TTextField(5, TTextField.INTEIRO);
    JButton buttonBuscaCelula = ComponenteFactory.novoJButton(this, true);
    JLabel labelDescricaoCelula = new JLabel();

    /**
     * Holds the CRM of the last successful save. It is returned by getRetornoParaPesquisa, paired
     * with the column name "med_crm".
     */
    private String retornoParaPesquisa = "";
    MedicoContatoService service = new MedicoContatoService();

    /**
     * Stays null until contacts are first fetched. contemContatos treats null and empty the same,
     * which triggers a fetch from MedicoContatoService.
     */
    private ArrayList<MedicoContatoVO> contatos = null;
    /**
     * Pending contact changes taken from the MedicoContato dialog. salvar turns them into INSERT,
     * UPDATE and DELETE rows on medicocontato.
     */
    private ArrayList<MedicoContatoVO> listaContatosNovos = new ArrayList<>();
    private ArrayList<MedicoContatoVO> listaContatosAlterados = new ArrayList<>();
    private ArrayList<MedicoContatoVO> listaContatosRemovidos = new ArrayList<>();
    /**
     * Holds the eight blocking flags for automatic SMS, e-mail, push and WhatsApp messages. This
     * object is passed to MedicoSMSEmail and written as eight med_bloquear* columns.
     */
    MedicoEnvioAutomaticoDTO medicoEnvioAutomatico = new MedicoEnvioAutomaticoDTO();
    /**
     * Web password. It is loaded from med_senhaweb (null becomes ""), may be replaced by the
     * SenhaWeb dialog or by Funcoes.gerarSenhaWeb in salvar, and is exported as senhaMedico.
     */
    private String senhaWeb = "";
    /**
     * Free message text edited through configuraMensagem and saved to med_mensagem. It is taken
     * from the row as is, so it may be null after a load.
     */
    private String mensagem = "";
    private boolean medicoInativo = false;

    /**
     * Builds the UI. A failure in jbInit is shown through ErrorLogger instead of being thrown, and
     * the upper-case settings below still run afterwards.
     */
    public Medico() {

        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Medico (149)");
        }
        txtCodBairro.setUpperCase(true);
        txtCrm.setUpperCase(true);
        panelDestino.definirUpperCase();
        panelExame.definirUpperCase();
    }

    /**
     * Lays out every component, wires listeners and fills the CBO combo. Order matters: the tabs
     * and sub-panels are built before the components are added, the default UF is chosen before
     * controlaCampos, and the UF load listener is attached only after the default selection is
     * made.
     */
    public void jbInit() throws Exception {
        setName("Medico");
        tabbed.setName("tabbed");

        // When Variaveis.tipoFilialPadrao is "A", the same form is titled for coletadores; nothing
        // else in the form changes.
        if (isAlimentos()) {
            setLabelFormulario("Cadastro de coletadores");
            setLabelDescricao("Cadastro de coletadores");
        } else {
            setLabelFormulario("Cadastro de médicos");
            setLabelDescricao("Cadastro de médicos solicitantes e realizantes");
        }

        setIcone(ImagemUtils.carregaImagemEvtevex("cadastros/cad_medico.jpg"));
        // Absolute placement: rows sit about 21 pixels apart, labels start at x 7 and inputs at x
        // 97, matching the null layout of panelDados.
        labelConselho.setBounds(new Rectangle(7, 7, 90, 20));
        comboConselho.setBounds(new Rectangle(97, 7, 69, 20));
        comboConselho.setName("comboConselho");
        txtCrm.setBounds(new Rectangle(167, 7, 67, 20));
        txtCrm.setName("txtCrm");
        comboUf.setBounds(new Rectangle(235, 7, 67, 20));
        comboUf.setName("comboUf");
        labelNome.setBounds(new Rectangle(7, 51, 41, 16));
        labelNome.setDisplayedMnemonic('o');
        labelNome.setLabelFor(txtNome);
        checkInativo.setBounds(new Rectangle(440, 7, 70, 20));
        checkInativo.setName("checkInativo");
        txtNome.setBounds(new Rectangle(97, 49, 400, 20));
        txtNome.setName("txtNome");
        labelTratamento.setBounds(new Rectangle(7, 30, 86, 16));
        comboAbrev.setBounds(new Rectangle(97, 28, 69, 20));
        comboAbrev.setName("comboAbrev");
        labelTipo.setBounds(new Rectangle(7, 92, 41, 16));
        comboTipo.setBounds(new Rectangle(97, 91, 110, 20));
        comboTipo.setName("comboTipo");
        labelEspecialidade.setText("Especialidade:");
        labelEspecialidade.setBounds(new Rectangle(7, 72, 89, 16));
        buttonEspecialidades.setBounds(new Rectangle(477, 70, 20, 20));
        buttonEspecialidades.setText("");
        buttonEspecialidades.setName("jButton1");
        Funcoes.imagemPesquisa(buttonEspecialidades);
        labelCidade.setText("Cidade:");
        labelCidade.setBounds(new Rectangle(7, 114, 60, 16));
        txtCodCidade.setText("");
        txtCodCidade.setName("txtCodCidade");
        txtCodCidade.setBounds(new Rectangle(97, 112, 69, 20));
        txtDescEspecialidade.setText("");
        txtDescEspecialidade.setName("txtDescEspecialidade");
        txtDescEspecialidade.setEditable(false);
        txtDescEspecialidade.setBounds(new Rectangle(97, 70, 379, 20));
        txtDescCidade.setText("");
        txtDescCidade.setName("txtDescCidade");
        txtDescCidade.setEditable(false);
        txtDescCidade.setFocusable(false);
        txtDescCidade.setBounds(new Rectangle(188, 112, 309, 20));
        labelEndereco.setText("Endereço:");
        labelEndereco.setBounds(new Rectangle(7, 135, 64, 16));
        comboTipoLogradouro.setBounds(new Rectangle(97, 133, 105, 19));
        comboTipoLogradouro.setName("comboTipoLogradouro");
        txtEndereco.setText("");
        txtEndereco.setName("txtEndereco");
        txtEndereco.setBounds(new Rectangle(203, 133, 205, 20));
        labelNumeroEndereco.setText("Nr.:");
        labelNumeroEndereco.setBounds(410, 133, 80, 20);
        txtNumeroEndereco.setText("");
        txtNumeroEndereco.setName("txtNumeroEndereco");
        txtNumeroEndereco.setBounds(new Rectangle(432, 133, 65, 20));
        labelComplemento.setText("Complemento:");
        labelComplemento.setBounds(new Rectangle(7, 156, 95, 16));
        txtComplemento.setText("");
        txtComplemento.setName("txtComplemento");
        txtComplemento.setBounds(new Rectangle(97, 154, 400, 20));
        labelBairro.setText("Bairro:");
        labelBairro.setBounds(new Rectangle(7, 177, 41, 16));
        txtCodBairro.setText("");
        txtCodBairro.setName("txtCodBairro");
        txtCodBairro.setBounds(new Rectangle(97, 175, 69, 20));
        txtDescBairro.setEditable(false);
        txtDescBairro.setName("txtDescBairro");
        txtDescBairro.setFocusable(false);
        txtDescBairro.setText("");
        txtDescBairro.setBounds(new Rectangle(188, 175, 309, 20));
        labelCEP.setText("CEP:");
        labelCEP.setBounds(new Rectangle(7, 198, 48, 16));
        txtCEP.setText("");
        txtCEP.setName("txtCEP");
        txtCEP.setBounds(new Rectangle(97, 196, 116, 20));
        bBuscaCep.setBounds(new Rectangle(214, 196, 20, 20));
        bBuscaCep.setName("bBuscaCep");
        labelFone.setText("Fone:");
        labelFone.setBounds(new Rectangle(343, 198, 48, 16));
        txtFone.clear();
        txtFone.setName("txtFone");
        txtFone.setBounds(new Rectangle(381, 196, 116, 20));
        labelCelular.setText("Celular:");
        labelCelular.setBounds(new Rectangle(7, 219, 48, 16));
        txtCelular.clear();
        txtCelular.setName("txtCelular");
        txtCelular.setBounds(new Rectangle(97, 217, 116, 20));
        labelFax.setText("Fax:");
        labelFax.setBounds(new Rectangle(343, 219, 48, 16));
        txtFax.clear();
        txtFax.setName("txtFax");
        txtFax.setBounds(new Rectangle(381, 217, 116, 20));
        labelObservacao.setText("Observação:");
        labelObservacao.setBounds(new Rectangle(7, 322, 79, 16));
        txtObserv.setName("txtObserv");
        scroll = new JScrollPane(txtObserv);
        scroll.setBounds(new Rectangle(97, 322, 400, 57));
        labelEmail.setText("E-mail:");
        labelEmail.setBounds(new Rectangle(7, 240, 48, 16));
        txtEmail.setBounds(new Rectangle(97, 238, 280, 20));
        txtEmail.setName("txtEmail");
        buttonOutrosContatos.setBounds(new Rectangle(377, 238, 120, 20));
        buttonOutrosContatos.setName("buttonOutrosContatos");
        labelSite.setText("Site:");
        labelSite.setBounds(new Rectangle(7, 261, 48, 16));
        txtSite.setBounds(new Rectangle(97, 259, 400, 20));
        txtSite.setName("txtSite");
        labelCPF.setBounds(new Rectangle(7, 282, 65, 16));
        textCPF.setBounds(new Rectangle(97, 280, 150, 20));
        textCPF.setName("textCPF");
        labelNascimento.setBounds(new Rectangle(260, 282, 120, 16));
        textNascimento.setBounds(new Rectangle(381, 280, 96, 20));
        textNascimento.setName("textNascimento");
        buttonNascimento.setBounds(new Rectangle(477, 280, 20, 20));
        buttonNascimento.setName("buttonNascimento");
        labelComissao.setBounds(new Rectangle(7, 303, 65, 16));
        txtComissao.setBounds(new Rectangle(97, 301, 69, 20));
        txtComissao.setName("txtComissao");
        labelCBO.setBounds(new Rectangle(245, 303, 65, 16));
        comboCBO.setBounds(new Rectangle(291, 301, 205, 20));
        comboCBO.setName("comboCBO");
        labelPercentualComissao.setText("%");
        labelPercentualComissao.setBounds(new Rectangle(167, 303, 48, 16));
        buttonBuscaCidade.setText("");
        buttonBuscaCidade.setName("jButton2");
        Funcoes.imagemPesquisa(buttonBuscaCidade);
        buttonBuscaCidade.setBounds(new Rectangle(167, 112, 20, 20));
        buttonBuscaBairro.setBounds(new Rectangle(167, 175, 20, 20));
        buttonBuscaBairro.setName("jButton3");
        Funcoes.imagemPesquisa(buttonBuscaBairro);

        buttonEspecialidades.setFocusable(false);
        buttonSenhaWeb.setBounds(new Rectangle(377, 380, 120, 20));
        buttonSenhaWeb.setName("buttonSenhaWeb");
        buttonSenhaWeb.setMnemonic('w');

        buttonComissoes.setBounds(new Rectangle(97, 380, 100, 20));
        buttonComissoes.setName("buttonComissoes");
        buttonSMSEmail.setBounds(new Rectangle(377, 401, 120, 20));
        buttonSMSEmail.setName("buttonSMSEmail");
        buttonMensagem.setBounds(new Rectangle(240, 380, 100, 20));
        buttonMensagem.setName("buttonMensagem");
        txtObserv.setWrapStyleWord(true);
        txtObserv.setLineWrap(true);
        ScreenUtil.montaSaidaTextArea(txtObserv);
        buttonComissoes.setVisible(false);

        // Applies the configured phone mask to the three phone fields together, the same mask
        // their constructors received.
        ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), txtFone, txtFax, txtCelular);

        comboCBO.removeAllItems();
        comboCBO.addItem("");

        // CBOS.getCBOS(null) supplies the catalogue. It is sorted by description with a pt-BR
        // Collator so accented descriptions fall where Portuguese readers expect, then wrapped in
        // ObjetoCBO items after the blank entry.
        List<CBOS.CBO> listaCBOs = Arrays.asList(CBOS.getCBOS(null));
        List<CBOS.CBO> listaOrdenada = listaCBOs.stream().sorted(Comparator.comparing(c -> c.descricao,
                Collator.getInstance(new Locale("pt", "BR")))).collect(Collectors.toList());

        listaOrdenada.forEach(s -> comboCBO.addItem(new ObjetoCBO(s.codigo, s.descricao)));

        buttonEspecialidades.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                adicionaEspecialidade();
            }
        });
        buttonBuscaCidade.setFocusable(false);
        buttonBuscaCidade.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buscaCidade();
            }
        });
        buttonBuscaBairro.setFocusable(false);
        buttonBuscaBairro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buscaBairro();
            }
        });
        // Opens ConveniosAutorizados with the current commission list and replaces
        // convenioComissao with getComissoes once setVisible returns. The rows are only persisted
        // on the next salvar.
        buttonComissoes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ConveniosAutorizados conveniosAutorizados = new ConveniosAutorizados((JFrame) Medico.this.getTopLevelAncestor(), "Comissão");
                conveniosAutorizados.setConvenios(convenioComissao);
                conveniosAutorizados.setVisible(true);
                convenioComissao = conveniosAutorizados.getComissoes();
            }
        });
        // Opens SenhaWeb with the key, e-mail, e-mail contacts and mobile. A password is kept when
        // the dialog reports save. When it reports an e-mail was sent, the record is saved with
        // salvar(false), so the form stays filled, and status is forced to 3 so later saves are
        // updates.
        buttonSenhaWeb.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SenhaWeb senha = new SenhaWeb((Window) getTopLevelAncestor(), false, comboConselho.getSelectedItem().toString(),
                        txtCrm.getText(), comboUf.getSelectedItem().toString(), txtEmail.getText(), getContatos(),
                        txtCelular.getText(), true, true);
                senha.setSenha(senhaWeb);
                senha.setVisible(true);
                if (senha.getSalvarPressionado()) {
                    senhaWeb = senha.getSenha();
                }
                if(senha.isEmailEnviado()){
                    senhaWeb = senha.getSenha();
                    salvar(false);
                    setStatus(3);
                }
                senha = null;
            }
        });
        txtEmail.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {

            }

            @Override
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(txtEmail) && txtEmail.getText().trim()
                        .matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")) {
                    buttonOutrosContatos.setEnabled(!Funcoes.textoVazio(txtEmail));
                } else {
                    buttonOutrosContatos.setEnabled(false);
                }
            }
        });

        buttonOutrosContatos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                emailOutrosContatos();
            }
        });

        // Commission entry only applies to index 1 (Realizante). Switching to index 0 disables the
        // percent field and hides buttonComissoes, although their values stay in memory.
        comboTipo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                txtComissao.setEnabled(comboTipo.getSelectedIndex() == 1);
                buttonComissoes.setVisible(comboTipo.getSelectedIndex() == 1);
            }
        });
        // A phone field left with only its mask is set to a null value, so an untouched mask is
        // not treated as typed digits.
        txtFone.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (Funcoes.textoVazio(txtFone.getText())) {
                    txtFone.setValue(null);
                }
            }
        });
        txtFax.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (Funcoes.textoVazio(txtFax.getText())) {
                    txtFax.setValue(null);
                }
            }
        });
        txtCelular.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (Funcoes.textoVazio(txtCelular.getText())) {
                    txtCelular.setValue(null);
                }
            }
        });

        // Looks up the typed cell code through CelulaEstoqueService. A missing row writes "Não
        // cadastrado", which validaCampos later blocks. A service exception is shown and
        // controlaCampos is re-applied.
        textCodigoCelula.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(textCodigoCelula.getText())) {
                    try {
                        AbstractThreadBean vo = new CelulaEstoqueService().getVO(textCodigoCelula.getText());
                        if (vo != null) {
                            labelDescricaoCelula.setText(((CelulaEstoqueVO) vo).getDescricao());
                        } else {
                            labelDescricaoCelula.setText("Não cadastrado");
                        }
                    } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(Medico.this, ex.getMessage(), ex.getStackTrace(), "Medico (361)");
                        controlaCampos();
                    }
                }
            }
        });

        // The central panel holds the tab pane. Tab index 2 is "Adicionais", which validaCampos
        // selects when the stock cell is wrong.
        painelCentral.setLayout(new BorderLayout());
        painelCentral.add(tabbed, BorderLayout.CENTER);

        tabbed.add(panelDados, "Dados");
        tabbed.add(panelConvenios, "Convênios");
        tabbed.add(panelDestinos, "Adicionais");

        // Both builders add sub-panels into panelConvenios and panelDestinos, so they must run
        // after those panels are placed in the tabs and before the form is shown.
        montaConvenios();
        montaDestinos();

        panelDados.add(labelConselho, null);
        panelDados.add(comboConselho, null);
        panelDados.add(labelNome, null);
        panelDados.add(txtCrm, null);
        panelDados.add(comboUf, null);
        panelDados.add(labelEspecialidade, null);
        panelDados.add(labelTipo, null);
        panelDados.add(labelTratamento, null);
        panelDados.add(comboAbrev, null);
        panelDados.add(txtNome, null);
        panelDados.add(comboTipo, null);
        panelDados.add(buttonEspecialidades, null);
        panelDados.add(txtDescEspecialidade, null);
        panelDados.add(labelCEP, null);
        panelDados.add(txtCodCidade, null);
        panelDados.add(buttonBuscaCidade, null);
        panelDados.add(txtDescCidade, null);
        panelDados.add(scroll, null);
        panelDados.add(labelObservacao, null);
        panelDados.add(labelComissao, null);
        panelDados.add(txtComissao, null);
        panelDados.add(labelEmail, null);
        panelDados.add(txtEmail, null);
        panelDados.add(buttonOutrosContatos, null);
        panelDados.add(txtSite, null);
        panelDados.add(labelSite, null);
        panelDados.add(labelFax, null);
        panelDados.add(labelFone, null);
        panelDados.add(txtFone, null);
        panelDados.add(txtFax, null);
        panelDados.add(txtCelular, null);
        panelDados.add(txtCEP, null);
        panelDados.add(txtCodBairro, null);
        panelDados.add(buttonBuscaBairro, null);
        panelDados.add(labelBairro, null);
        panelDados.add(txtDescBairro, null);
        panelDados.add(txtComplemento, null);
        panelDados.add(labelComplemento, null);
        panelDados.add(labelEndereco, null);
        panelDados.add(txtEndereco, null);
        panelDados.add(comboTipoLogradouro, null);
        panelDados.add(labelNumeroEndereco, null);
        panelDados.add(txtNumeroEndereco, null);
        panelDados.add(labelCidade, null);
        panelDados.add(buttonSenhaWeb, null);
        panelDados.add(buttonComissoes, null);
        panelDados.add(buttonMensagem, null);
        panelDados.add(buttonSMSEmail, null);
        panelDados.add(labelCelular, null);
        panelDados.add(labelPercentualComissao, null);
        panelDados.add(labelCBO);
        panelDados.add(comboCBO);
        panelDados.add(labelCPF);
        panelDados.add(textCPF);
        panelDados.add(labelNascimento);
        panelDados.add(textNascimento);
        panelDados.add(buttonNascimento);
        panelDados.add(bBuscaCep);
        panelDados.add(checkInativo);

        // Preselects the configured default UF only when one is set. Otherwise the combo keeps its
        // first item.
        if (!Funcoes.textoVazio(ParametrosGerais.getUfDefault())) {
            comboUf.setSelectedItem(ParametrosGerais.getUfDefault());
        }
        // Applies the initial status, which leaves every input disabled until novo or editar
        // changes the status.
        controlaCampos();

        // Load trigger: leaving the UF combo with a CRM typed runs one query for the medico row
        // and then six child queries on the same Statement. Each child query uses the same filial,
        // conselho, upper-cased CRM and UF filter. Results fill the fields, the in-memory lists
        // and the sub-panels.
        comboUf.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(txtCrm.getText())) {
                    Statement st = Conexao.getStatement();
                    try {
                        if (st != null) {
                            // Left joins city, neighbourhood, stock cell and the branch's
                            // collection-point row, so a medico with no city or cell still returns
                            // one row with nulls in those columns.
                            StringBuilder buf = new StringBuilder("select a.med_nome, a.med_nome, a.med_abrev, a.med_observ, a.med_tipo, ");
                            buf.append(" a.med_comissao, a.med_complemento, a.med_endereco, a.med_numeroendereco, a. med_tipologradouroendereco, a.med_celular, a.med_fax, a.med_fone, a.med_cep, a.med_email, a.med_site, ");
                            buf.append("b.cid_nome, b.cid_uf, a.cid_codigo, c.bai_descricao, a.bai_codigo, a.med_senhaweb, a.med_cbo, a.med_cpf, a.med_datanascimento, ");
                            buf.append("a.med_mensagem, a.med_inativo, a.cel_codigo, l.cel_descricao, fil.fil_emailsenhawebmedico, ");
                            buf.append("a.med_bloquearsmsexamepronto, a.med_bloquearsmsrecoleta, a.med_bloquearemailexamepronto, a.med_bloquearemailrecoleta, a.med_bloquearpushexamepronto, a.med_bloquearpushrecoleta, ");
                            buf.append("a.med_bloquearwhatsappexamepronto, a.med_bloquearwhatsapprecoleta ");
                            buf.append("from medico a ");
                            buf.append("left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo=b.cid_codigo ");
                            buf.append("left join bairro c on a.fil_codigo = c.fil_codigo and upper(a.bai_codigo)=upper(c.bai_codigo) ");
                            buf.append("left join celulaestoque l on a.fil_codigo = l.fil_codigo and a.cel_codigo = l.cel_codigo ");
                            buf.append("left join filiais_postocoleta fil on a.fil_codigo = fil.fil_codigo ");
                            buf.append(" where a.fil_codigo=" + Variaveis.filialPadrao + " and a.med_conselho = ").append(StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                            buf.append("and upper(a.med_crm)=upper(").append(txtCrm.getTextDBEscape()).append(") and med_uf=").append(StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                            ResultSet rs = Conexao.executeQuery(st, buf.toString());
                            // A match means the key already exists: whether the user came from
                            // novo or editar, the form switches to editing that record.
                            if (rs != null && rs.next()) {
                                txtNome.setText(rs.getString("med_nome"));
                                txtCodCidade.setText(rs.getString("cid_codigo"));
                                if (!DBUtil.campoNull(rs.getString("cid_nome"))) {
                                    txtDescCidade.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
                                }
                                txtCodBairro.setText(rs.getString("bai_codigo"));
                                txtDescBairro.setText(rs.getString("bai_descricao"));
                                txtEndereco.setText(rs.getString("med_endereco"));
                                txtNumeroEndereco.setText(rs.getString("med_numeroendereco"));
                                comboTipoLogradouro.setSelectedItem(Tipos.tipoLogradouroDescricao(rs.getString("med_tipologradouroendereco")));
                                txtComplemento.setText(rs.getString("med_complemento"));
                                txtCEP.setText(rs.getString("med_cep"));
                                txtFone.setText(rs.getString("med_fone"));
                                txtFax.setText(rs.getString("med_fax"));
                                txtCelular.setText(rs.getString("med_celular"));
                                txtEmail.setText(rs.getString("med_email"));
                                txtSite.setText(rs.getString("med_site"));
                                // The commission is formatted with the field's own decimal mask. A
                                // null column reads as 0 through getDouble and shows as zero.
                                txtComissao.setText(Funcoes.formataDecimal(txtComissao.getMaskDecimal(),
                                        rs.getDouble("med_comissao")));
                                txtObserv.setText(rs.getString("med_observ"));
                                comboTipo.setSelectedIndex(!DBUtil.campoNull(rs.getString("med_tipo"))
                                        && rs.getString("med_tipo").equals("S") ? 0 : 1);

                                // The eight block flags are read with getBoolean, so a null column
                                // becomes false (not blocked).
                                medicoEnvioAutomatico.setBloquearEmailExamePronto( rs.getBoolean("med_bloquearemailexamepronto"));
                                medicoEnvioAutomatico.setBloquearEmailRecoleta( rs.getBoolean("med_bloquearemailrecoleta"));

                                medicoEnvioAutomatico.setBloquearSMSExamePronto( rs.getBoolean("med_bloquearsmsexamepronto"));
                                medicoEnvioAutomatico.setBloquearSMSRecoleta( rs.getBoolean("med_bloquearsmsrecoleta"));

                                medicoEnvioAutomatico.setBloquearPushExamePronto( rs.getBoolean("med_bloquearpushexamepronto"));
                                medicoEnvioAutomatico.setBloquearPushRecoleta( rs.getBoolean("med_bloquearpushrecoleta"));

                                medicoEnvioAutomatico.setBloquearWhatsAppExamePronto( rs.getBoolean("med_bloquearwhatsappexamepronto"));
                                medicoEnvioAutomatico.setBloquearWhatsAppRecoleta( rs.getBoolean("med_bloquearwhatsapprecoleta"));

                                // The CPF is stored with punctuation removed before being shown in
                                // the digits-only field. A null or blank column leaves the field
                                // as cleared by limparCampos.
                                if (!Funcoes.textoVazio(rs.getString("med_cpf"))) {
                                    textCPF.setText(rs.getString("med_cpf").replaceAll("[.-/-]", ""));
                                }
                                if (!DBUtil.campoNull(rs.getString("med_datanascimento"))) {
                                    textNascimento.setText(Funcoes.formataData(rs.getDate("med_datanascimento")));
                                }
                                if (!DBUtil.campoNull(rs.getString("med_abrev"))) {
                                    comboAbrev.setSelectedItem(rs.getString("med_abrev"));
                                }
                                // A null web password becomes "", which is what lets salvar notice
                                // an unset password and offer or generate one.
                                senhaWeb = !DBUtil.campoNull(rs.getString("med_senhaweb")) ? rs.getString("med_senhaweb") : "";
                                mensagem = rs.getString("med_mensagem");
                                String cbo = rs.getString("med_cbo");
                                // Resets to the blank CBO first, so a stored CBO that matches no
                                // catalogue item leaves the selection empty instead of keeping the
                                // previous record's choice.
                                comboCBO.setSelectedIndex(0);
                                checkInativo.setSelected(rs.getBoolean("med_inativo"));
                                // med_cbo holds a structured value read with StringUtil.getValor
                                // for "codigo" and "descricao". The first item whose code equals
                                // it ignoring case wins, provided the stored description is empty
                                // or equals the item's name after accents are removed and case is
                                // ignored. For example, code "x1" with an empty description
                                // selects the first item coded "X1".
                                if (!Funcoes.textoVazio(cbo)) {
                                    String codigoCbo = StringUtil.getValor(cbo, "codigo");
                                    String descricaoCbo = StringUtil.getValor(cbo, "descricao");
                                    if (!Funcoes.textoVazio(cbo)) {
                                        for (int i = 0; i < comboCBO.getItemCount(); i++) {
                                            if (comboCBO.getItemAt(i) instanceof ObjetoCBO) {
                                                ObjetoCBO o = (ObjetoCBO) comboCBO.getItemAt(i);
                                                if (o.getCodigo().equalsIgnoreCase(codigoCbo)
                                                        && (Funcoes.textoVazio(descricaoCbo)
                                                        || StringUtil.removerAcentos(o.getNome()).toLowerCase()
                                                                .equalsIgnoreCase(StringUtil.removerAcentos(descricaoCbo)
                                                                        .toLowerCase()))) {
                                                    comboCBO.setSelectedIndex(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The cell description comes straight from the join, so no
                                // separate lookup runs on load.
                                if (!DBUtil.campoNull(rs.getString("cel_codigo"))) {
                                    textCodigoCelula.setText(rs.getString("cel_codigo"));
                                    labelDescricaoCelula.setText(rs.getString("cel_descricao"));
                                }
                                // Typing the key of an existing medico while in status 2 turns the
                                // screen into an edit of that row, so salvar will UPDATE instead
                                // of failing the duplicate check.
                                if (getStatus() == 2) {
                                    setStatus(3);
                                }
                                // Locks the key fields once a record is loaded, so the key used by
                                // the child queries and by salvar cannot drift from the one that
                                // was read.
                                txtCrm.setEnabled(false);
                                comboConselho.setEnabled(false);
                                comboUf.setEnabled(false);

                                // The specialty text is rebuilt from the rows below,
                                // comma-separated in query order.
                                txtDescEspecialidade.clear();

                                // The same StringBuilder is emptied and reused for every child
                                // query. The key filter is rebuilt each time from the current
                                // combos and CRM.
                                buf.delete(0, buf.length());

                                buf.append("select a.esp_codigo, b.esp_descricao from medicoespecialidades a ");
                                buf.append("left join especialidades b on a.fil_codigo = b.fil_codigo and a.esp_codigo=b.esp_codigo ");
                                buf.append(" where a.fil_codigo=").append(Variaveis.filialPadrao).append(" and a.med_conselho = ").append(StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                                buf.append(" and upper(a.med_crm)=upper(").append(txtCrm.getTextDBEscape()).append(") ");
                                buf.append(" and med_uf=").append(StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                                rs = Conexao.executeQuery(st, buf.toString());
                                if (rs != null) {
                                    while (rs.next()) {
                                        String esp = rs.getString("esp_descricao");
                                        medicoEspecialidade.add(new DadosME(rs.getInt("esp_codigo"), esp));
                                        txtDescEspecialidade.setText(txtDescEspecialidade.getText()
                                                + (Funcoes.textoVazio(txtDescEspecialidade.getText()) ? "" : ",") + esp);
                                    }
                                }
                                buf.delete(0, buf.length());
                                // Commission rows become DadosConvenio entries. A missing
                                // commission reads as 0 and a missing convênio name as null.
                                buf.append("select a.con_codigo, a.mco_comissao, b.con_fantasia from medicoconvenio a ");
                                buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
                                buf.append("where a.fil_codigo=").append(Variaveis.filialPadrao).append(" and med_conselho = ").append(StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                                buf.append(" and upper(med_crm)=upper(").append(txtCrm.getTextDBEscape()).append(") ");
                                buf.append(" and med_uf=").append(StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                                rs = Conexao.executeQuery(st, buf.toString());
                                if (rs != null) {
                                    while (rs.next()) {
                                        DadosConvenio dados = new DadosConvenio(rs.getInt("con_codigo"), rs.getString("con_fantasia"),
                                                rs.getDouble("mco_comissao"));
                                        convenioComissao.add(dados);
                                    }
                                }
                                buf.delete(0, buf.length());
                                // Barred convênios are pushed to panelProibidos immediately after
                                // the loop, so the panel shows exactly these rows.
                                buf.append("select a.con_codigo, b.con_fantasia from medicoconvenioproibido a ");
                                buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
                                buf.append("where a.fil_codigo=").append(Variaveis.filialPadrao).append(" and med_conselho = ").append(StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                                buf.append(" and upper(med_crm)=upper(").append(txtCrm.getTextDBEscape()).append(") ");
                                buf.append(" and med_uf=").append(StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                                rs = Conexao.executeQuery(st, buf.toString());
                                if (rs != null) {
                                    while (rs.next()) {
                                        ObjetoMedicoConvenioProibido dados = new ObjetoMedicoConvenioProibido(
                                                rs.getString("con_codigo"), rs.getString("con_fantasia"));
                                        convenioAutorizado.add(dados);
                                    }
                                }
                                panelProibidos.setConveniosProibidos(convenioAutorizado);
                                buf.delete(0, buf.length());
                                // The TISS rows keep the operator code next to each convênio.
                                buf.append("select a.con_codigo, a.mec_codigooperadora, b.con_fantasia from medicoconveniotiss a ");
                                buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
                                buf.append("where a.fil_codigo=").append(Variaveis.filialPadrao).append(" and med_conselho = ").append(StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                                buf.append(" and upper(med_crm)=upper(").append(txtCrm.getTextDBEscape()).append(") ");
                                buf.append(" and med_uf=").append(StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                                rs = Conexao.executeQuery(st, buf.toString());
                                if (rs != null) {
                                    while (rs.next()) {
                                        ObjetoMedicoConvenioTISS dados = new ObjetoMedicoConvenioTISS(rs.getString("con_codigo"),
                                                rs.getString("con_fantasia"), rs.getString("mec_codigooperadora"));
                                        convenioTiss.add(dados);
                                    }
                                }
                                panelTiss.setConveniosTiss(convenioTiss);
                                buf.delete(0, buf.length());
                                // mde_tipo is turned into its display text by
                                // Tipos.tipoMedicoDestino. salvar maps that text back to "D", "T"
                                // or "P".
                                buf.append("select a.des_codigo, b.des_descricao, a.mde_tipo from medicodestino a ");
                                buf.append("left join destino b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo ");
                                buf.append("where a.fil_codigo=").append(Variaveis.filialPadrao).append(" and med_conselho = ").append(StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                                buf.append(" and upper(med_crm)=upper(").append(txtCrm.getTextDBEscape()).append(") ");
                                buf.append(" and med_uf=").append(StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                                buf.append(" order by b.des_descricao");
                                rs = Conexao.executeQuery(st, buf.toString());
                                if (rs != null) {
                                    while (rs.next()) {
                                        medicoDestino.add(new ObjetoMedicoDestino(rs.getString("des_codigo"),
                                                rs.getString("des_descricao"), Tipos.tipoMedicoDestino(rs.getString("mde_tipo"))));
                                    }
                                }
                                panelDestino.setDestinos(medicoDestino);
                                buf.delete(0, buf.length());
                                // Ordered by exam description. The proibido flag is read with
                                // getInt, so null becomes 0.
                                buf.append("select a.exa_codigo, b.exa_descricao, a.mew_proibido from medicoexameweb a ");
                                buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
                                buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
                                buf.append(" and med_conselho = ").append(StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                                buf.append(" and upper(med_crm)=upper(").append(txtCrm.getTextDBEscape()).append(") ");
                                buf.append(" and med_uf=").append(StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                                buf.append(" order by b.exa_descricao ");
                                rs = Conexao.executeQuery(st, buf.toString());
                                if (rs != null) {
                                    while (rs.next()) {
                                        ObjetoMedicoExame dados = new ObjetoMedicoExame(
                                                rs.getString("exa_codigo"), rs.getString("exa_descricao"), rs.getInt("mew_proibido"));
                                        medicoExame.add(dados);
                                    }
                                }
                                panelExame.setExames(medicoExame);
                                // After loading, other contacts depend only on whether an e-mail
                                // is present.
                                buttonOutrosContatos.setEnabled(!Funcoes.textoVazio(txtEmail));
                                // Fetches contacts only if none are held yet, then moves focus to
                                // the name field for editing.
                                carregarContatos();
                                ScreenUtil.requisitarFoco(txtNome);
                            } else if (getStatus() == 3) {
                                Funcoes.mensagem(Medico.this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
                                setStatus(1);
                                controlaCampos();
                            }
                        }
                        // The Statement is closed only on the success path; an SQLException goes
                        // straight to the error dialog.
                        Conexao.fecharStatement(st);
                    } catch (SQLException sqlex) {
                        ErrorLogger.mostraMensagem(Medico.this, sqlex.getMessage(), sqlex.getStackTrace(), "Medico (569)");
                    }
                }
            }
        });

        // Resolves the typed city code to "name (UF)". Non-numeric text skips the query and marks
        // the field "Não cadastrado", which validaCampos rejects.
        txtCodCidade.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                if (txtCodCidade.getText().trim().length() > 0) {
                    if (!codigoCidadeNumerico(txtCodCidade.getText())) {
                        txtDescCidade.setText("Não cadastrado");
                        return;
                    }
                    // The code has already parsed as a long, so it is concatenated as a number
                    // with no quoting.
                    long codigoCidade = Long.parseLong(txtCodCidade.getText().trim());
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            ResultSet rs = Conexao.executeQuery(st, "select cid_nome, cid_uf from cidades where fil_codigo = "
                                    + Variaveis.filialPadrao + " and cid_codigo=" + codigoCidade);
                            if (rs.next()) {
                                txtDescCidade.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
                            } else {
                                txtDescCidade.setText("Não cadastrado");
                            }
                        } catch (SQLException sqlex) {
                            Funcoes.mensagem(Medico.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
                            setStatus(1);
                            controlaCampos();
                        }
                    }
                }
            }
        });
        // Neighbourhood codes are text and compared with upper() on both sides, so "ab" and "AB"
        // find the same row.
        txtCodBairro.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                if (txtCodBairro.getText().trim().length() > 0) {
                    Statement st = Conexao.getStatement();
                    if (st != null) {
                        try {
                            ResultSet rs = Conexao.executeQuery(st, "select bai_descricao from bairro where fil_codigo = "
                                    + Variaveis.filialPadrao + " and upper(bai_codigo)=upper(" + txtCodBairro.getTextDBEscape() + ") ");
                            if (rs.next()) {
                                txtDescBairro.setText(rs.getString("bai_descricao"));
                            } else {
                                txtDescBairro.setText("Não cadastrado");
                            }
                        } catch (SQLException sqlex) {
                            Funcoes.mensagem(Medico.this, "Situação inesperada.\nMensagem apresentada:",
                                    Funcoes.MENSAGEM_INFORMACAO);
                            setStatus(1);
                            controlaCampos();
                        }
                    }
                }
            }
        });
        // Applies the global upper-case preference to the whole form, then exempts e-mail and
        // site, whose case must be kept.
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
        txtEmail.setUpperCase(false);
        txtSite.setUpperCase(false);

        // teclas de atalho para o CEP
        txtCEP.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    CEP.buscarCEP(comboTipoLogradouro, txtCEP, txtEndereco, txtCodCidade, txtDescCidade, txtCodBairro, txtDescBairro, Medico.this);
                }
            }
        });

        // Validates the CEP only when focus moves to another component in the same container.
        // Clicking a toolbar button or another tab therefore does not pull focus back, while an
        // invalid CEP keeps focus inside the data panel.
        txtCEP.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (!Funcoes.textoVazio(txtCEP) && e.getOppositeComponent() != null
                        && e.getOppositeComponent().getParent() == txtCEP.getParent()) {
                    boolean validaCEP = CEP.cepValido(txtCEP);
                    if (!validaCEP) {
                        ScreenUtil.requisitarFoco(txtCEP);
                    }
                }
            }
        });
    }

    /**
     * True only when the default branch type is exactly "A". It changes nothing but the form
     * titles.
     */
    private boolean isAlimentos() {
        return Variaveis.tipoFilialPadrao.equals("A");
    }

    /**
     * Tests whether trimmed text parses as a long. For example, " 123 " gives true, while "12a" or
     * a value beyond Long.MAX_VALUE throws NumberFormatException and gives false.
     */
    private boolean codigoCidadeNumerico(String texto) {
        try {
            Long.parseLong(texto.trim());
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Fetches contacts from the service only when none are held. Failures are shown and leave
     * contatos unchanged.
     */
    private void carregarContatos() {
        try {
            if (!contemContatos(contatos)) {
                contatos = getContatosMedico();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar contatos.\n" + ex.getMessage(),
                    ex.getStackTrace(), "Medico");
        }
    }

    /**
     * Returns the e-mails of contacts flagged for sending, in list order, for the SenhaWeb dialog.
     * With no contacts loaded it returns an empty list, never null.
     */
    protected ArrayList<String> getContatos() {
        ArrayList<String> emails = new ArrayList<>();
        if (contemContatos(contatos)) {
            for (MedicoContatoVO con : contatos) {
                if (con.getEnviarEmail()) {
                    emails.add(con.getContatoEmail());
                }
            }
        }
        return emails;
    }

    /**
     * Ensures contacts are fetched, then opens MedicoContato with the current list and the three
     * pending-change lists. On OK all four are cleared and refilled from the dialog, so the
     * dialog's lists replace, not merge with, earlier pending changes.
     */
    private void emailOutrosContatos() {
        try {
            if (!contemContatos(contatos)) {
                contatos = getContatosMedico();
            }
            MedicoContato tela = MedicoContato.novaInstancia(Laboratorio.getInstancia(), contatos,
                    listaContatosAlterados, listaContatosNovos, listaContatosRemovidos);
            tela.setVisible(true);
            if (tela.isOK()) {
                limpaListas();
                contatos.addAll(tela.getListaContatos());
                listaContatosAlterados.addAll(tela.getListaContatosAlterados());
                listaContatosRemovidos.addAll(tela.getListaContatosRemovidos());
                listaContatosNovos.addAll(tela.getListaContatosNovos());
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar e-mail de contatos.\n"
                    + ex.getMessage(), ex.getStackTrace(), "Medico");
        }
    }

    /**
     * Empties the held contacts and the three pending-change lists. contatos is cleared in place
     * only when it holds items, so a null list stays null.
     */
    private void limpaListas() {
        if (contemContatos(contatos)) {
            contatos.clear();
        }
        listaContatosAlterados.clear();
        listaContatosRemovidos.clear();
        listaContatosNovos.clear();
    }

    /**
     * Queries contacts for the current filial and key, taken from the live CRM field and combos.
     */
    private ArrayList<MedicoContatoVO> getContatosMedico() throws SQLException {
        return service.getContatosMedico(Variaveis.filialPadrao, txtCrm.getText(),
                comboConselho.getSelectedItem().toString(), comboUf.getSelectedItem().toString());
    }

    /**
     * Stacks destinations and web-blocked exams, each taking equal extra height, above a
     * fixed-height stock-cell row. The cell row uses its own GridBagConstraints: label, code
     * field, search button, and a description label that takes all remaining width.
     */
    private void montaDestinos() {
        JPanel pp = ComponenteFactory.novoJPanel(new BorderLayout(),
                new TitledBorder("Exames bloqueados para internet"));
        JPanel p = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Destinos"));
        p.add(panelDestino, BorderLayout.CENTER);
        pp.add(panelExame, BorderLayout.CENTER);

        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;

        panelDestinos.add(p, c);
        c.gridy++;
        panelDestinos.add(pp, c);
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;
        // A preferred height of 45 plus weighty 0 keeps the cell row from stretching when the tab
        // grows.
        panelCelulaEstoque.setPreferredSize(new Dimension(100, 45));
        panelCelulaEstoque.setBorder(new TitledBorder("Célula de estoque"));
        panelDestinos.add(panelCelulaEstoque, c);

        GridBagConstraints gb = new GridBagConstraints();
        gb.gridx = 0;
        gb.gridy = 0;
        gb.fill = GridBagConstraints.NONE;
        panelCelulaEstoque.add(new JLabel("Célula:"), gb);

        gb.gridx++;
        textCodigoCelula.setPreferredSize(new Dimension(70, 20));
        textCodigoCelula.setMinimumSize(textCodigoCelula.getPreferredSize());
        panelCelulaEstoque.add(textCodigoCelula, gb);

        gb.gridx++;
        buttonBuscaCelula.setPreferredSize(new Dimension(20, 20));
        buttonBuscaCelula.setMinimumSize(buttonBuscaCelula.getPreferredSize());
        panelCelulaEstoque.add(buttonBuscaCelula, gb);

        gb.gridx++;
        gb.fill = GridBagConstraints.HORIZONTAL;
        gb.weightx = 1.0;
        labelDescricaoCelula.setPreferredSize(new Dimension(80, 20));
        labelDescricaoCelula.setMinimumSize(new Dimension(80, 20));
        labelDescricaoCelula.setBorder(new TitledBorder(""));
        panelCelulaEstoque.add(labelDescricaoCelula, gb);
    }

    /**
     * Puts barred convênios and TISS operator codes side by side in the Convênios tab, both
     * filling their cells in both directions.
     */
    private void montaConvenios() {
        JPanel p = ComponenteFactory.novoJPanel(new BorderLayout(),
                new TitledBorder("Convênios não autorizados"));
        JPanel pp = ComponenteFactory.novoJPanel(new BorderLayout(),
                new TitledBorder("Código na operadora"));
        p.add(panelProibidos, BorderLayout.CENTER);
        pp.add(panelTiss, BorderLayout.CENTER);

        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;

        panelConvenios.add(p, c);
        c.gridx++;
        panelConvenios.add(pp, c);
    }

    /**
     * Registers the insert, edit and delete module codes, and shows the web-password and message
     * buttons only when Acesso grants their codes. Long.parseLong drops the leading zero, so the
     * string forms and the long literal give the same numeric form.
     */
    @Override
    public void defineAcessos() {
        setModuloAcesso(getModuloAcesso());
        setModuloInsere(Long.parseLong("0101500201"));
        setModuloEdita(Long.parseLong("0101500202"));
        setModuloApaga(Long.parseLong("0101500203"));
        buttonSenhaWeb.setVisible(Acesso.getAcesso(Long.parseLong("0101500204")));
        buttonMensagem.setVisible(Acesso.getAcesso(101500205L));
        buttonSMSEmail.setVisible(true);
    }

    /**
     * Opens the medico search. On a hit it copies the three key values in. It always focuses
     * comboUf, so the record loads through the UF focus-lost listener when the user moves on.
     * Returns whether a row was chosen.
     */
    private boolean pesquisar() {
        Hashtable resultado = Pesquisas.medico(getTopLevelAncestor(), false);
        boolean retorno = resultado != null;
        if (retorno) {
            comboConselho.setSelectedItem(resultado.get("med_conselho").toString());
            txtCrm.setText(resultado.get("med_crm").toString());
            comboUf.setSelectedItem(resultado.get("med_uf").toString());
        }
        comboUf.requestFocus();
        return retorno;
    }

    /**
     * Asks for confirmation. Only a YES clears everything, returns to the first tab and goes back
     * to status 1.
     */
    @Override
    public void cancelar() {
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            limparCampos(true);
            setStatus(1);
            controlaCampos();
        }
    }

    /**
     * Switches the CRM field to a TEXTO document and clears the form before searching, because the
     * load listener only appends to the child lists. Status 3 is set only when a row was picked.
     */
    @Override
    public void editar() {
        txtCrm.setDocument(new TTextField().criaDocument(10, TTextField.TEXTO));
        txtCrm.setUpperCase(true);
        limparCampos(true);
        if (pesquisar()) {
            setStatus(3);
            controlaCampos();
            comboUf.grabFocus();
        }
    }

    /**
     * Clears the form, lets the user pick a row, and after a YES deletes medicoconvenio,
     * medicodestino and then medico for that key. When web export is on, it also queues delete
     * rows for medicos and medicosexames. The form always ends cleared without changing tabs.
     */
    @Override
    public void excluir() {
        limparCampos(true);
        if (pesquisar()) {
            if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                // Status drops to 1 before the deletes, so the form is disabled even if a write
                // later fails.
                setStatus(1);
                controlaCampos();
                try {
                    Statement statement = Conexao.getStatement();
                    if (statement != null) {
                        SalvaDados salvar = new SalvaDados("medicoconvenio", SalvaDados.DELETE);
                        // Values are escaped beforehand with textoDBEscape, so quoting is turned
                        // off here to avoid wrapping them twice.
                        salvar.setAdicionarAspasSimplesString(false);
                        salvar.adicionaCampo("fil_codigo", 2, false, true,
                                Variaveis.filialPadrao);
                        salvar.adicionaCampo("med_conselho", 0, false,
                                true, StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                        salvar.adicionaCampo("med_crm", 0, false, true,
                                txtCrm.getTextDBEscape());
                        salvar.adicionaCampo("med_uf", 0, false, true,
                                StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                        salvar.limpar();
                        salvar.setTabela("medicodestino");
                        salvar.adicionaCampo("fil_codigo", 2, false, true,
                                Variaveis.filialPadrao);
                        salvar.adicionaCampo("med_conselho", 0, false,
                                true, StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                        salvar.adicionaCampo("med_crm", 0, false, true,
                                txtCrm.getTextDBEscape());
                        salvar.adicionaCampo("med_uf", 0, false, true,
                                StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                        // The same key fields are reused after switching tables, because limpar is
                        // not called between the two deletes.
                        salvar.setTabela("medico");
                        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                        // Name/value pairs for web export: even indexes are names and odd indexes
                        // their values.
                        String[] comando = new String[8];
                        comando[0] = "codigoBase";
                        comando[1] = Variaveis.codigoBaseWeb;
                        comando[2] = "conselhoMedico";
                        comando[3] = comboConselho.getSelectedItem().toString();
                        comando[4] = "crmMedico";
                        comando[5] = txtCrm.getText();
                        comando[6] = "ufMedico";
                        comando[7] = comboUf.getSelectedItem().toString();
                        if (Variaveis.exportarWebFilial) {
                            DBUtil.insereExportaWeb(statement, "medicos", "D", ParametrosGerais.getCopiaMedico(), comando);
                            String[] comando2 = new String[8];
                            comando2[0] = "codigoBase";
                            comando2[1] = Variaveis.codigoBaseWeb;
                            comando2[2] = "conselhoMedicoExame";
                            comando2[3] = comboConselho.getSelectedItem().toString();
                            comando2[4] = "crmMedicoExame";
                            comando2[5] = txtCrm.getText();
                            comando2[6] = "ufMedicoExame";
                            comando2[7] = comboUf.getSelectedItem().toString();
                            DBUtil.insereExportaWeb(statement, "medicosexames", "D",
                                    ParametrosGerais.getCopiaMedico(), comando2);
                        }
                        DBUtil.gravaAutoCopiaWeb("medicos", Variaveis.filialPadrao, ParametrosGerais.getCopiaMedico(), statement,
                                comando, 1, "D", true);
                        // Reached only when every delete and export call returned. Any exception
                        // instead calls Conexao.anulaSQL and shows the error; exceptions raised
                        // while doing that are swallowed.
                        Conexao.arquivaSQL();
                    }
                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Medico");
                    } catch (Exception e) {
                    }
                }
            }
        }
        limparCampos(false);
    }

    /**
     * In status 1 it hides the form at once. Otherwise the form is hidden only after the user
     * answers YES to the confirmation.
     */
    @Override
    public void fechar() {
        if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            this.setVisible(false);
        }
    }

    /**
     * Prepares an insert: the CRM field uses a CODIGO document, the form is cleared, status 2
     * enables inputs, and the configured default city code is filled in.
     */
    @Override
    public void novo() {
        txtCrm.setDocument(new TTextField().criaDocument(10, TTextField.CODIGO));
        txtCrm.setUpperCase(true);
        limparCampos(true);
        setStatus(2);
        controlaCampos();
        // Only the code is set; its description appears when the city field loses focus.
        txtCodCidade.setText(String.valueOf(ParametrosGerais.getCidCodigo()));
        comboConselho.grabFocus();
    }

    @Override
    public void salvar() {
        salvar(true);
    }

    /**
     * Saves the record when validaCampos passes. limparCampos false is used by the web-password
     * flow to keep the record on screen after saving.
     */
    public void salvar(boolean limparCampos) {
        if (validaCampos()) {
            Statement statement = Conexao.getStatement();

            // A missing web password is generated silently for new records. For existing ones the
            // user is asked first, and the record may be saved with an empty password.
            if (Funcoes.textoVazio(senhaWeb) && getStatus() == 2) {
                senhaWeb = Funcoes.gerarSenhaWeb();
            } else if (Funcoes.textoVazio(senhaWeb) && getStatus() == 3) {
                if (Funcoes.mensagem(this, "A senha web não foi definida, deseja gerar uma senha automática?",
                        Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    senhaWeb = Funcoes.gerarSenhaWeb();
                }
            }
            if (statement != null) {
                try {
                    // Status 2 inserts and any other status updates. The four key columns use the
                    // false, true flag pair that the child-table deletes below also use.
                    SalvaDados salvar = new SalvaDados("medico", getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);
                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2, false, true,
                            Variaveis.filialPadrao);
                    salvar.adicionaCampo("med_conselho", 0, false, true,
                            StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                    salvar.adicionaCampo("med_crm", 0, false, true,
                            txtCrm.getTextDBEscape().trim());
                    salvar.adicionaCampo("med_uf", 0, false, true,
                            StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                    // The city code goes in as typed; validaCampos has already required it to be
                    // numeric when present.
                    salvar.adicionaCampo("cid_codigo", 2, true, false,
                            txtCodCidade.getText());
                    salvar.adicionaCampo("med_nome", 0, true, false,
                            txtNome.getTextDBEscape());
                    salvar.adicionaCampo("med_abrev", 0, true, false,
                            StringUtil.textoDBEscape(comboAbrev.getSelectedItem().toString()));
                    salvar.adicionaCampo("med_observ", 0, true, false,
                            StringUtil.textoDBEscape(txtObserv.getText()));
                    // Stores only the first letter of the type text, "S" or "R", which the load
                    // listener maps back.
                    salvar.adicionaCampo("med_tipo", 0, true, false,
                            StringUtil.textoDBEscape(comboTipo.getSelectedItem().toString().substring(0, 1)));
                    salvar.adicionaCampo("med_comissao", 2, true, false,
                            Funcoes.limpaDecimal(txtComissao.getText()));
                    salvar.adicionaCampo("med_complemento", 0, true, false,
                            txtComplemento.getTextDBEscape());
                    salvar.adicionaCampo("med_tipologradouroendereco", 0, true, false,
                            StringUtil.textoDBEscape(Tipos.tipoLogradouro(comboTipoLogradouro.getSelectedItem().toString())));
                    salvar.adicionaCampo("med_endereco", 0, true, false,
                            txtEndereco.getTextDBEscape());
                    salvar.adicionaCampo("med_numeroendereco", 0, true, false,
                            txtNumeroEndereco.getTextDBEscape());
                    salvar.adicionaCampo("med_celular", 0, true, false,
                            txtCelular.getTextDBEscape());
                    salvar.adicionaCampo("med_fax", 0, true, false,
                            txtFax.getTextDBEscape());
                    salvar.adicionaCampo("med_fone", 0, true, false,
                            txtFone.getTextDBEscape());
                    // An empty neighbourhood is sent as null instead of an escaped empty string.
                    salvar.adicionaCampo("bai_codigo", 0, true, false,
                            !Funcoes.textoVazio(txtCodBairro.getText())
                            ? StringUtil.textoDBEscape(txtCodBairro.getText()) : null);
                    salvar.adicionaCampo("med_cep", 0, true, false,
                            txtCEP.getTextDBEscape());
                    salvar.adicionaCampo("med_site", 0, true, false,
                            txtSite.getTextDBEscape());
                    salvar.adicionaCampo("med_senhaweb", 0, true, false,
                            StringUtil.textoDBEscape(senhaWeb));
                    salvar.adicionaCampo("med_email", 0, true, false,
                            txtEmail.getTextDBEscape());
                    salvar.adicionaCampo("med_cpf", 0, true, false,
                            textCPF.getTextDBEscape());
                    salvar.adicionaCampo("med_datanascimento", 1, true, false,
                            textNascimento.getText());
                    salvar.adicionaCampo("med_mensagem", 0, true, false,
                            StringUtil.textoDBEscape(mensagem));
                    salvar.adicionaCampo("med_inativo", 4, true,
                            false, checkInativo.isSelected());

                    salvar.adicionaCampo("med_bloquearsmsexamepronto", 4, true, false, medicoEnvioAutomatico.isBloquearSMSExamePronto());
                    salvar.adicionaCampo("med_bloquearsmsrecoleta", 4, true, false, medicoEnvioAutomatico.isBloquearSMSRecoleta());
                    salvar.adicionaCampo("med_bloquearemailexamepronto", 4, true, false, medicoEnvioAutomatico.isBloquearEmailExamePronto());
                    salvar.adicionaCampo("med_bloquearemailrecoleta", 4, true, false, medicoEnvioAutomatico.isBloquearEmailRecoleta());
                    salvar.adicionaCampo("med_bloquearpushexamepronto", 4, true, false, medicoEnvioAutomatico.isBloquearPushExamePronto());
                    salvar.adicionaCampo("med_bloquearpushrecoleta", 4, true, false, medicoEnvioAutomatico.isBloquearPushRecoleta());
                    salvar.adicionaCampo("med_bloquearwhatsappexamepronto", 4, true, false, medicoEnvioAutomatico.isBloquearWhatsAppExamePronto());
                    salvar.adicionaCampo("med_bloquearwhatsapprecoleta", 4, true, false, medicoEnvioAutomatico.isBloquearWhatsAppRecoleta());

                    // An empty string is saved when the blank item is selected; otherwise the
                    // ObjetoCBO supplies its XML form, which the load path reads back with
                    // StringUtil.getValor.
                    String cbo = "";

                    if (comboCBO.getSelectedItem() instanceof ObjetoCBO) {
                        cbo = ((ObjetoCBO) comboCBO.getSelectedItem()).getXml();
                    }
                    salvar.adicionaCampo("med_cbo", 0, true, false,
                            StringUtil.textoDBEscape(cbo));
                    // A non-numeric or empty cell code is saved as null.
                    salvar.adicionaCampo("cel_codigo", 2, true, false,
                            Funcoes.isNumeric(textCodigoCelula.getText()) ? textCodigoCelula.getText() : null);

                    // The parent row is written first. The child tables below are then rewritten
                    // completely for this key: first deleted, then refilled.
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                    // One DELETE per child table with the same four key fields; the table is
                    // switched between calls without clearing the fields.
                    salvar.limpar();
                    salvar.setOperacao(SalvaDados.DELETE);
                    salvar.setTabela("medicoespecialidades");
                    salvar.adicionaCampo("fil_codigo", 2, false, true,
                            Variaveis.filialPadrao);
                    salvar.adicionaCampo("med_conselho", 0, false, true,
                            StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                    salvar.adicionaCampo("med_crm", 0, false, true,
                            txtCrm.getTextDBEscape());
                    salvar.adicionaCampo("med_uf", 0, false, true,
                            StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                    salvar.setTabela("medicoconvenio");
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                    salvar.setTabela("medicoconvenioproibido");
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                    salvar.setTabela("medicoexameweb");
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                    salvar.setTabela("medicoconveniotiss");
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                    salvar.setTabela("medicodestino");
                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                    // From here on every child row is inserted. Each loop calls limpar per row and
                    // sets all key fields again, since the fields of the previous row would
                    // otherwise remain.
                    salvar.setOperacao(SalvaDados.INSERT);
                    if (medicoEspecialidade.size() > 0) {
                        salvar.setTabela("medicoespecialidades");
                        for (int i = 0; i < medicoEspecialidade.size(); i++) {
                            int codigo = medicoEspecialidade.get(i).getCodEspecialidade();
                            salvar.limpar();
                            salvar.adicionaCampo("fil_codigo", 2, false, true,
                                    Variaveis.filialPadrao);
                            salvar.adicionaCampo("med_conselho", 0, false,
                                    true, StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                            salvar.adicionaCampo("med_crm", 0, false, true,
                                    txtCrm.getTextDBEscape());
                            salvar.adicionaCampo("med_uf", 0, false, true,
                                    StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                            salvar.adicionaCampo("esp_codigo", 2, false, true,
                                    codigo);
                            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                        }
                    }
                    if (convenioComissao.size() > 0) {
                        salvar.setTabela("medicoconvenio");
                        for (int i = 0; i < convenioComissao.size(); i++) {
                            // Each element is cast to DadosConvenio, so convenioComissao may hold
                            // only that type.
                            int convenio = ((DadosConvenio) convenioComissao.get(i)).getCodConvenio();
                            double comissao = ((DadosConvenio) convenioComissao.get(i)).getComissaoMedico();

                            salvar.limpar();
                            salvar.adicionaCampo("fil_codigo", 2, false, true,
                                    Variaveis.filialPadrao);
                            salvar.adicionaCampo("med_conselho", 0, false,
                                    true, StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                            salvar.adicionaCampo("med_crm", 0, false, true,
                                    txtCrm.getTextDBEscape());
                            salvar.adicionaCampo("med_uf", 0, false, true,
                                    StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                            salvar.adicionaCampo("con_codigo", 2, false, true,
                                    convenio);
                            // The double passes through String.valueOf before limpaDecimal. For
                            // example, 12.5 becomes "12.5".
                            salvar.adicionaCampo("mco_comissao", 2, true,
                                    false, Funcoes.limpaDecimal(String.valueOf(comissao)));
                            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                        }
                    }
                    // The panels, not the loaded lists, decide what is inserted, so rows removed
                    // in a panel are dropped by the delete-then-insert above.
                    convenioAutorizado = panelProibidos.getConveniosProibidos();
                    if (convenioAutorizado.size() > 0) {
                        salvar.setTabela("medicoconvenioproibido");
                        for (ObjetoMedicoConvenioProibido o : convenioAutorizado) {
                            salvar.limpar();
                            salvar.adicionaCampo("fil_codigo", 2, false, true,
                                    Variaveis.filialPadrao);
                            salvar.adicionaCampo("med_conselho", 0, false,
                                    true, StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                            salvar.adicionaCampo("med_crm", 0, false, true,
                                    txtCrm.getTextDBEscape());
                            salvar.adicionaCampo("med_uf", 0, false, true,
                                    StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                            salvar.adicionaCampo("con_codigo", 2, false, true,
                                    o.codigoConvenio);
                            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                        }
                    }
                    medicoExame = panelExame.getExames();
                    if (medicoExame.size() > 0) {
                        salvar.setTabela("medicoexameweb");
                        for (ObjetoMedicoExame o : medicoExame) {
                            salvar.limpar();
                            salvar.adicionaCampo("fil_codigo", 2, false, true,
                                    Variaveis.filialPadrao);
                            salvar.adicionaCampo("med_conselho", 0, false,
                                    true, StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                            salvar.adicionaCampo("med_crm", 0, false, true,
                                    txtCrm.getTextDBEscape());
                            salvar.adicionaCampo("med_uf", 0, false, true,
                                    StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                            salvar.adicionaCampo("exa_codigo", 0, false, true,
                                    StringUtil.textoDBEscape(o.codigoExame));
                            salvar.adicionaCampo("mew_proibido", 2, true, false,
                                    o.getProibidoWeb());
                            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                        }
                    }
                    convenioTiss = panelTiss.getConveniosTISS();
                    if (convenioTiss.size() > 0) {
                        salvar.setTabela("medicoconveniotiss");
                        for (ObjetoMedicoConvenioTISS tmp : convenioTiss) {
                            salvar.limpar();
                            salvar.adicionaCampo("fil_codigo", 2, false, true,
                                    Variaveis.filialPadrao);
                            salvar.adicionaCampo("med_conselho", 0, false,
                                    true, StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                            salvar.adicionaCampo("med_crm", 0, false, true,
                                    txtCrm.getTextDBEscape());
                            salvar.adicionaCampo("med_uf", 0, false, true,
                                    StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                            salvar.adicionaCampo("con_codigo", 2, false, true,
                                    tmp.codigoConvenio);
                            salvar.adicionaCampo("mec_codigooperadora", 0, true,
                                    false, StringUtil.textoDBEscape(tmp.codigoOperadora));
                            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                        }
                    }
                    // Destination situation text is mapped back to its code by comparing it with
                    // Tipos.tipoMedicoDestino("D") and ("T"). Anything else is stored as "P".
                    medicoDestino = panelDestino.getDestinos();
                    if (medicoDestino.size() > 0) {
                        salvar.setTabela("medicodestino");
                        for (ObjetoMedicoDestino tmp : medicoDestino) {
                            String situacao = tmp.situacao;
                            String tipoSituacao = situacao.equals(Tipos.tipoMedicoDestino("D")) ? "D"
                                    : (situacao.equals(Tipos.tipoMedicoDestino("T")) ? "T" : "P");
                            salvar.limpar();
                            salvar.adicionaCampo("fil_codigo", 2, false, true,
                                    Variaveis.filialPadrao);
                            salvar.adicionaCampo("med_conselho", 0, false,
                                    true, StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                            salvar.adicionaCampo("med_crm", 0, false, true,
                                    txtCrm.getTextDBEscape());
                            salvar.adicionaCampo("med_uf", 0, false, true,
                                    StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                            salvar.adicionaCampo("des_codigo", 0, false, true,
                                    StringUtil.textoDBEscape(tmp.codigoDestino));
                            salvar.adicionaCampo("mde_tipo", 0, true, false,
                                    StringUtil.textoDBEscape(tipoSituacao));
                            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                        }
                    }
                    // New contacts get their mct_codigo from service.getSequence, one call per
                    // row, and each loop sets its own operation because all three contact loops
                    // share the same SalvaDados.
                    if (contemContatos(listaContatosNovos)) {
                        salvar.setTabela("medicocontato");
                        for (MedicoContatoVO con : listaContatosNovos) {
                            salvar.limpar();
                            salvar.setOperacao(SalvaDados.INSERT);
                            salvar.adicionaCampo("fil_codigo", 2, false, true,
                                    Variaveis.filialPadrao);
                            salvar.adicionaCampo("med_conselho", 0, false, true,
                                    StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                            salvar.adicionaCampo("med_crm", 0, false, true,
                                    txtCrm.getTextDBEscape());
                            salvar.adicionaCampo("med_uf", 0, false, true,
                                    StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                            salvar.adicionaCampo("mct_codigo", 2, false, true,
                                    service.getSequence(Variaveis.filialPadrao));
                            salvar.adicionaCampo("mct_nome", 0, false, false,
                                    StringUtil.textoDBEscape(con.getContatoNome()));
                            salvar.adicionaCampo("mct_email", 0, false, false,
                                    StringUtil.textoDBEscape(con.getContatoEmail()));
                            salvar.adicionaCampo("mct_enviaremail", 4, false, false,
                                    con.getEnviarEmail());
                            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                        }
                    }
                    // Updates and deletes address contacts by their existing mct_codigo within the
                    // same four-field key.
                    if (contemContatos(listaContatosAlterados)) {
                        salvar.setTabela("medicocontato");
                        for (MedicoContatoVO con : listaContatosAlterados) {
                            salvar.limpar();
                            salvar.setOperacao(SalvaDados.UPDATE);
                            salvar.adicionaCampo("fil_codigo", 2, false, true,
                                    Variaveis.filialPadrao);
                            salvar.adicionaCampo("med_conselho", 0, false, true,
                                    StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                            salvar.adicionaCampo("med_crm", 0, false, true,
                                    txtCrm.getTextDBEscape());
                            salvar.adicionaCampo("med_uf", 0, false, true,
                                    StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                            salvar.adicionaCampo("mct_codigo", 2, false, true,
                                    con.getCodigo());
                            salvar.adicionaCampo("mct_nome", 0, false, false,
                                    StringUtil.textoDBEscape(con.getContatoNome()));
                            salvar.adicionaCampo("mct_email", 0, false, false,
                                    StringUtil.textoDBEscape(con.getContatoEmail()));
                            salvar.adicionaCampo("mct_enviaremail", 4, false, false,
                                    con.getEnviarEmail());
                            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                        }
                    }
                    if (contemContatos(listaContatosRemovidos)) {
                        salvar.setTabela("medicocontato");
                        for (MedicoContatoVO con : listaContatosRemovidos) {
                            salvar.limpar();
                            salvar.setOperacao(SalvaDados.DELETE);
                            salvar.adicionaCampo("fil_codigo", 2, false, true,
                                    Variaveis.filialPadrao);
                            salvar.adicionaCampo("med_conselho", 0, false, true,
                                    StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
                            salvar.adicionaCampo("med_crm", 0, false, true,
                                    txtCrm.getTextDBEscape());
                            salvar.adicionaCampo("med_uf", 0, false, true,
                                    StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                            salvar.adicionaCampo("mct_codigo", 2, false, true,
                                    con.getCodigo());
                            salvar.adicionaCampo("mct_nome", 0, false, false,
                                    StringUtil.textoDBEscape(con.getContatoNome()));
                            salvar.adicionaCampo("mct_email", 0, false, false,
                                    StringUtil.textoDBEscape(con.getContatoEmail()));
                            salvar.adicionaCampo("mct_enviaremail", 4, false, false,
                                    con.getEnviarEmail());
                            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaMedico());
                        }
                    }
                    // Web export payload for the medicos row: key, password and name as name/value
                    // pairs.
                    String[] comando = new String[12];
                    comando[0] = "codigoBase";
                    comando[1] = Variaveis.codigoBaseWeb;
                    comando[2] = "conselhoMedico";
                    comando[3] = comboConselho.getSelectedItem().toString();
                    comando[4] = "crmMedico";
                    comando[5] = txtCrm.getText();
                    comando[6] = "ufMedico";
                    comando[7] = comboUf.getSelectedItem().toString();
                    comando[8] = "senhaMedico";
                    comando[9] = senhaWeb;
                    comando[10] = "nomeMedico";
                    comando[11] = txtNome.getText();
                    if (Variaveis.exportarWebFilial) {
                        DBUtil.insereExportaWeb(statement, "medicos", getStatus() == 2 ? "I" : "A",
                                ParametrosGerais.getCopiaMedico(), comando);
                        String[] comando2 = new String[8];
                        comando2[0] = "codigoBase";
                        comando2[1] = Variaveis.codigoBaseWeb;
                        comando2[2] = "conselhoMedicoExame";
                        comando2[3] = comboConselho.getSelectedItem().toString();
                        comando2[4] = "crmMedicoExame";
                        comando2[5] = txtCrm.getText();
                        comando2[6] = "ufMedicoExame";
                        comando2[7] = comboUf.getSelectedItem().toString();
                        DBUtil.insereExportaWeb(statement, "medicosexames", "D",
                                ParametrosGerais.getCopiaMedico(), comando2);
                        for (ObjetoMedicoExame o : medicoExame) {
                            comando2 = new String[12];
                            comando2[0] = "codigoBase";
                            comando2[1] = Variaveis.codigoBaseWeb;
                            comando2[2] = "conselhoMedicoExame";
                            comando2[3] = comboConselho.getSelectedItem().toString();
                            comando2[4] = "crmMedicoExame";
                            comando2[5] = txtCrm.getText();
                            comando2[6] = "ufMedicoExame";
                            comando2[7] = comboUf.getSelectedItem().toString();
                            comando2[8] = "codigoExameMedicoExame";
                            comando2[9] = o.codigoExame;
                            comando2[10] = "proibidoMedicoExame";
                            comando2[11] = String.valueOf(o.getProibidoWeb());
                            DBUtil.insereExportaWeb(statement, "medicosexames", "I", ParametrosGerais.getCopiaMedico(), comando2);
                        }
                    }
                    DBUtil.gravaAutoCopiaWeb("medicos", Variaveis.filialPadrao, ParametrosGerais.getCopiaMedico(), statement, comando,
                            1, getStatus() == 2 ? "I" : "A", true);
                    // Records a change entry for this key after all writes, with the same key
                    // values used above.
                    Util.gravaAlteracaoMedico(statement, comboConselho.getSelectedItem().toString(), txtCrm.getText(), comboUf.getSelectedItem().toString());

                    // Set only after every write succeeded, just before the SQL batch is archived.
                    retornoParaPesquisa = txtCrm.getText();
                    Conexao.arquivaSQL();
                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Medico");
                    } catch (Exception e) {
                    }
                    // On failure the form keeps its contents and status, so the user can correct
                    // and save again.
                    return;
                }
                // Only a successful save with limparCampos true clears the form and returns to
                // status 1.
                if (limparCampos) {
                    limparCampos(true);
                    setStatus(1);
                    controlaCampos();
                }
            }
        }
    }

    /**
     * Treats null and empty alike, so callers never iterate a null contact list.
     */
    private boolean contemContatos(ArrayList<MedicoContatoVO> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Copies the eight flags into the existing DTO instead of replacing the reference.
     * limparCampos passes a new DTO to reset every flag to its default.
     */
    public void setBloquearSMSEmail(MedicoEnvioAutomaticoDTO medicoEnvioAutomatico) {
        this.medicoEnvioAutomatico.setBloquearSMSExamePronto(medicoEnvioAutomatico.isBloquearSMSExamePronto());
        this.medicoEnvioAutomatico.setBloquearSMSRecoleta(medicoEnvioAutomatico.isBloquearSMSRecoleta());
        this.medicoEnvioAutomatico.setBloquearEmailExamePronto(medicoEnvioAutomatico.isBloquearEmailExamePronto());
        this.medicoEnvioAutomatico.setBloquearEmailRecoleta(medicoEnvioAutomatico.isBloquearEmailRecoleta());
        this.medicoEnvioAutomatico.setBloquearPushExamePronto(medicoEnvioAutomatico.isBloquearPushExamePronto());
        this.medicoEnvioAutomatico.setBloquearPushRecoleta(medicoEnvioAutomatico.isBloquearPushRecoleta());
        this.medicoEnvioAutomatico.setBloquearWhatsAppExamePronto(medicoEnvioAutomatico.isBloquearWhatsAppExamePronto());
        this.medicoEnvioAutomatico.setBloquearWhatsAppRecoleta(medicoEnvioAutomatico.isBloquearWhatsAppRecoleta());
    }

    /**
     * Enables data entry only in status 2 or 3. checkInativo is editable only in status 3, and the
     * four sub-panels get situation 1 when editable and 2 otherwise.
     */
    private void controlaCampos() {
        comboConselho.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtCrm.setEnabled(getStatus() == 3 || getStatus() == 2);
        comboUf.setEnabled(getStatus() == 3 || getStatus() == 2);
        comboTipoLogradouro.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtNome.setEnabled(getStatus() == 3 || getStatus() == 2);
        comboAbrev.setEnabled(getStatus() == 3 || getStatus() == 2);
        comboTipo.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtDescEspecialidade.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtCodCidade.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtDescCidade.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtEndereco.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtNumeroEndereco.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtComplemento.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtCodBairro.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtDescBairro.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtCEP.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtFone.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtCelular.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtFax.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtEmail.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtSite.setEnabled(getStatus() == 3 || getStatus() == 2);
        txtComissao.setEnabled(getStatus() == 3 || getStatus() == 2);
        comboCBO.setEnabled(getStatus() == 3 || getStatus() == 2);
        textCPF.setEnabled(getStatus() == 3 || getStatus() == 2);
        textNascimento.setEnabled(getStatus() == 3 || getStatus() == 2);
        buttonNascimento.setEnabled(getStatus() == 3 || getStatus() == 2);
        bBuscaCep.setEnabled(getStatus() == 3 || getStatus() == 2);

        txtObserv.setEnabled(getStatus() == 3 || getStatus() == 2);
        buttonEspecialidades.setEnabled(getStatus() == 3 || getStatus() == 2);
        buttonBuscaCidade.setEnabled(getStatus() == 3 || getStatus() == 2);
        buttonBuscaBairro.setEnabled(getStatus() == 3 || getStatus() == 2);
        buttonComissoes.setEnabled(getStatus() == 3 || getStatus() == 2);
        buttonSenhaWeb.setEnabled(getStatus() == 3 || getStatus() == 2);
        buttonOutrosContatos.setEnabled(getStatus() == 3 || getStatus() == 2);
        buttonOutrosContatos.setEnabled(!Funcoes.textoVazio(txtEmail));
        buttonMensagem.setEnabled(getStatus() == 3 || getStatus() == 2);
        buttonSMSEmail.setEnabled(getStatus() == 3 || getStatus() == 2);

        //celulas
        textCodigoCelula.setEnabled(getStatus() == 3 || getStatus() == 2);
        buttonBuscaCelula.setEnabled(getStatus() == 3 || getStatus() == 2);
        checkInativo.setEnabled(getStatus() == 3);
        panelDestino.setSituacaoCampos(getStatus() == 3 || getStatus() == 2 ? 1 : 2);
        panelExame.setSituacaoCampos(getStatus() == 3 || getStatus() == 2 ? 1 : 2);
        panelTiss.setSituacaoCampos(getStatus() == 3 || getStatus() == 2 ? 1 : 2);
        panelProibidos.setSituacaoCampos(getStatus() == 3 || getStatus() == 2 ? 1 : 2);
    }

    /**
     * Empties every input, every in-memory list, the sub-panels, web password, message, contacts
     * and block flags. It must run before a load because the load listener appends to the lists.
     * With true it also returns to the Dados tab.
     */
    private void limparCampos(boolean voltarPrimeirAba) {
        txtCrm.setText("");
        txtNome.setText("");
        txtDescEspecialidade.setText("");
        txtCodCidade.setText("");
        txtDescCidade.setText("");
        txtEndereco.setText("");
        txtNumeroEndereco.setText("");
        txtComplemento.setText("");
        txtCodBairro.setText("");
        txtDescBairro.setText("");
        txtCEP.setText("");
        txtFone.clear();
        txtCelular.clear();
        txtFax.clear();
        txtFone.clear();
        txtCelular.clear();
        txtEmail.setText("");
        txtSite.setText("");
        txtComissao.setText("");
        txtObserv.setText("");
        textCPF.clear();
        textNascimento.clear();

        convenioAutorizado.clear();
        medicoEspecialidade.clear();
        convenioComissao.clear();
        convenioTiss.clear();
        medicoDestino.clear();
        medicoExame.clear();
        textCodigoCelula.clear();
        labelDescricaoCelula.setText("");
        panelDestino.limparDestinos();
        panelProibidos.limparConvenios();
        panelTiss.limparConvenios();
        panelExame.limparExames();
        // Back to the blank CBO and the first street type, matching a fresh form.
        comboCBO.setSelectedIndex(0);
        comboTipoLogradouro.setSelectedIndex(0);
        senhaWeb = "";
        mensagem = "";
        limpaListas();
        if (voltarPrimeirAba && tabbed.getSelectedIndex() != 0) {
            tabbed.setSelectedIndex(0);
        }
        checkInativo.setSelected(false);
        medicoInativo = false;
        setBloquearSMSEmail(new MedicoEnvioAutomaticoDTO());
    }

    /**
     * Runs checks in order and stops at the first failure, showing a message and focusing the
     * field. In status 2 the key must not exist yet, with CRM compared case-insensitively.
     */
    @Override
    public boolean validaCampos() {
        if (getStatus() == 2) {
            Statement st = Conexao.getStatement();
            try {
                ResultSet rs = Conexao.executeQuery(st, "select med_crm from medico where fil_codigo=" + Variaveis.filialPadrao
                        + " and med_conselho = " + StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString())
                        + " and upper(med_crm)=upper(" + StringUtil.textoDBEscape(txtCrm.getText().trim()) + ") and med_uf="
                        + StringUtil.textoDBEscape(comboUf.getSelectedItem().toString()));
                if (rs != null && !DBUtil.resultIsEmpty(rs)) {
                    Funcoes.mensagem(this, "Médico já cadastrado", Funcoes.MENSAGEM_ERRO);
                    txtCrm.grabFocus();
                    return false;
                }
                rs.close();
            } catch (SQLException sqlex) {
                Funcoes.mensagem(this,
                        "Situação inesperada.\nMensagem apresentada:" + sqlex.getMessage(), Funcoes.MENSAGEM_ERRO);
                txtCrm.grabFocus();
                return false;
            }
        }
        // The CRM check comes after the duplicate query, so a blank CRM in status 2 is first
        // searched for and then rejected here.
        if (txtCrm.getText().trim().length() == 0) {
            Funcoes.mensagem(this, "Campo CRM não informado", Funcoes.MENSAGEM_ERRO);
            txtCrm.grabFocus();
            return false;
        }
        if (txtNome.getText().trim().length() == 0) {
            Funcoes.mensagem(this, "Campo nome não informado", Funcoes.MENSAGEM_ERRO);
            txtNome.selectAll();
            txtNome.grabFocus();
            return false;
        }
        // A city code must be numeric and not marked "Não cadastrado" by its focus-lost lookup. An
        // empty code passes.
        if (txtCodCidade.getText().trim().length() > 0 && (txtDescCidade.getText().equals("Não cadastrado")
                || !codigoCidadeNumerico(txtCodCidade.getText()))) {
            Funcoes.mensagem(this, "Cidade não localizada", Funcoes.MENSAGEM_ERRO);
            txtCodCidade.selectAll();
            txtCodCidade.grabFocus();
            return false;
        }
        if (txtCodBairro.getText().trim().length() > 0 && txtDescBairro.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "Bairro não localizado", Funcoes.MENSAGEM_ERRO);
            txtCodBairro.selectAll();
            txtCodBairro.grabFocus();
            return false;
        }
        // Same pattern as the e-mail focus listener: name parts with letters, digits, _ or -, a
        // domain, and a final suffix of at least two letters.
        if (!Funcoes.textoVazio(txtEmail.getText()) && !txtEmail.getText().trim()
                .matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")) {
            Funcoes.mensagem(this, "Email inválido.", Funcoes.MENSAGEM_AVISO);
            txtEmail.selectAll();
            txtEmail.grabFocus();
            return false;
        }
        // Rejects a non-empty value shorter than 14 characters that fails ValidaDoc.checkDoc with
        // 8, and any value 12 or 13 long. For example, 11 digits pass only when checkDoc accepts
        // them, 12 digits always fail, and 14 digits go to the CNPJ check below.
        if ((textCPF.getText().trim().length() < 14) && !Funcoes.textoVazio(textCPF.getText())
                && (!ValidaDoc.checkDoc(textCPF.getText(), 8))
                || (textCPF.getText().trim().length() > 11) && (textCPF.getText().trim().length() < 14)) {
            Funcoes.mensagem(this, "Campo CPF inválido", Funcoes.MENSAGEM_ERRO);
            textCPF.selectAll();
            textCPF.grabFocus();
            return false;
        }
        if (textCPF.getText().trim().length() == 14 && !Funcoes.textoVazio(textCPF.getText())
                && !ValidaDoc.checkDoc(textCPF.getText(), ValidaDoc.CNPJ)) {
            Funcoes.mensagem(this, "Campo CNPJ inválido", Funcoes.MENSAGEM_ERRO);
            textCPF.selectAll();
            textCPF.grabFocus();
            return false;
        }
        // An empty birth date is allowed; a typed one must pass Funcoes.verificaData.
        if (!Funcoes.textoVazio(textNascimento.getText()) && !Funcoes.verificaData(textNascimento.getText())) {
            Funcoes.mensagem(this, "Campo Data nascimento inválido", Funcoes.MENSAGEM_ERRO);
            textNascimento.selectAll();
            textNascimento.grabFocus();
            return false;
        }
        // Switches to the Adicionais tab before focusing, since the cell field lives there.
        if (!Funcoes.textoVazio(textCodigoCelula.getText()) && labelDescricaoCelula.getText().equals("Não cadastrado")) {
            Funcoes.mensagem(this, "Célula de Estoque não localizada", Funcoes.MENSAGEM_ERRO);
            tabbed.setSelectedIndex(2);
            textCodigoCelula.selectAll();
            textCodigoCelula.grabFocus();
            return false;
        }
        // A non-empty CEP must have the length CEP.tamanhoDoCepCorreto expects.
        if(!Funcoes.textoVazio(txtCEP) && !CEP.tamanhoDoCepCorreto(txtCEP)){
            Funcoes.mensagem(this, "CEP Inválido", Funcoes.MENSAGEM_ERRO);
            txtCEP.grabFocus();
            return false;
        }
        return true;
    }

    /**
     * Fills the city code from the search and always returns focus to the field, so its focus-lost
     * lookup writes the description when the user moves on.
     */
    private void buscaCidade() {
        Hashtable resultado = Pesquisas.cidade(getTopLevelAncestor(), true);
        if (resultado != null) {
            txtCodCidade.setText(resultado.get("cid_codigo").toString());
        }
        txtCodCidade.requestFocus();
    }

    /**
     * Same pattern for the neighbourhood: the code comes from the search and the description from
     * the field's focus-lost lookup.
     */
    private void buscaBairro() {
        Hashtable resultado = Pesquisas.bairro(getTopLevelAncestor(), true);
        if (resultado != null) {
            txtCodBairro.setText(resultado.get("bai_codigo").toString());
        }
        txtCodBairro.requestFocus();
    }

    /**
     * Opens the specialty picker with the current list. On OK the list is replaced and the text
     * rebuilt as comma-joined names; a null result leaves the text empty.
     */
    private void adicionaEspecialidade() {
        MedicoEspecialidades telaMedicoEspecialidades = MedicoEspecialidades.novaInstancia(getTopLevelAncestor());
        if (telaMedicoEspecialidades != null) {
            telaMedicoEspecialidades.setEspecialidades(medicoEspecialidade);
            telaMedicoEspecialidades.setVisible(true);
            if (telaMedicoEspecialidades.isOK()) {
                medicoEspecialidade = telaMedicoEspecialidades.getEspecialidades();
                txtDescEspecialidade.clear();
                if (medicoEspecialidade != null && medicoEspecialidade.size() > 0) {
                    for (int i = 0; i < medicoEspecialidade.size(); i++) {
                        DadosME d = medicoEspecialidade.get(i);
                        txtDescEspecialidade.setText(txtDescEspecialidade.getText()
                                + (Funcoes.textoVazio(txtDescEspecialidade.getText()) ? "" : ",") + d.getNomeEspecialidade());
                    }
                }
            }
        }
    }

    /**
     * Lets the user pick a stock cell, subject to that cell screen's access code. Focus returns to
     * the code field so its focus-lost lookup fills the description.
     */
    private void buscaCelula() {
        AbstractThreadVO vo = new CelulaEstoqueService().pesquisaVO(getTopLevelAncestor(),
                new CelulaEstoqueVO(), "Pesquisando célula de estoque", Acesso.getAcesso(CelulaEstoque.getModuloAcesso()));
        if (vo != null) {
            textCodigoCelula.setText(((CelulaEstoqueVO) vo).getCodigo().toString());
        }
        textCodigoCelula.requestFocus();
    }

    /**
     * F2 opens the search that fits the focused field: cell, city, neighbourhood, specialty, or
     * the date picker for the birth date.
     */
    @Override
    public void pressioneiF2() {
        if (textCodigoCelula.hasFocus()) {
            buscaCelula();
        } else if (txtCodCidade.hasFocus()) {
            buscaCidade();
        } else if (txtCodBairro.hasFocus()) {
            buscaBairro();
        } else if (txtDescEspecialidade.hasFocus()) {
            adicionaEspecialidade();
        } else if (textNascimento.hasFocus()) {
            Funcoes.mostraData(textNascimento, buttonNascimento, panelDados, false);
        }
    }

    /**
     * Access module code for this form; defineAcessos also passes it to setModuloAcesso.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0101500200");
    }

    /**
     * Handles the buttons created with this as their listener: cell search, date picker, message,
     * automatic sending and CEP lookup.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonBuscaCelula) {
            buscaCelula();
        } else if (e.getSource() == buttonNascimento) {
            Funcoes.mostraData(textNascimento, buttonNascimento, panelDados, true);
        } else if (e.getSource() == buttonMensagem) {
            configuraMensagem();
        }  else if (e.getSource() == buttonSMSEmail) {
            // The dialog receives the current DTO. Once setVisible returns, its DTO's flags are
            // copied back through setBloquearSMSEmail.
            MedicoSMSEmail bm = new MedicoSMSEmail(Laboratorio.getInstancia(), medicoEnvioAutomatico);
            bm.setVisible(true);
            setBloquearSMSEmail(bm.medicoEnvioAutomatico);
        } else if (e.getSource() == bBuscaCep) {
            CEP.buscarCEP(comboTipoLogradouro, txtCEP, txtEndereco, txtCodCidade, txtDescCidade, txtCodBairro, txtDescBairro, this);
            ScreenUtil.requisitarFoco(txtCEP);
        }
    }

    /**
     * Edits the message in a dialog placed over the window and keeps the new text only when the
     * dialog reports OK.
     */
    private void configuraMensagem() {
        Mensagem m = Mensagem.novaInstancia(getTopLevelAncestor());
        if (m != null) {
            m.setMensagem(mensagem);
            m.setLocationRelativeTo(getTopLevelAncestor());
            m.setVisible(true);
            if (m.getOK()) {
                mensagem = m.getMensagem();
            }
        }
    }

    @Override
    public String getRetornoParaPesquisa() {
        return this.retornoParaPesquisa;
    }

    /**
     * Names the column that getRetornoParaPesquisa's value matches, so a caller can find the saved
     * row.
     */
    @Override
    public String getCampoRetornoParaPesquisa() {
        return "med_crm";
    }
}
