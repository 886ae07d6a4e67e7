/*
 * Swing registration screen that inserts, edits, looks up and deletes rows of the paciente table
 * in one of three layouts chosen by tipoPaciente: "C" for patients, "A" for companies with
 * contacts, collectors and apoio settings, and "V" for animals. The constructor runs config() to
 * size widgets and build that type's panels, then jbInit() to attach listeners. novo, editar and
 * excluir set status 2, 3 and 4, and controlaCampos enables fields from that status.
 * buscaDadosPaciente fills every field and grid from one joined query. salvar runs validaCampos,
 * writes paciente and its child tables through SalvaDados and DBUtil.gravaAutoCopia, queues web
 * export and ends with Conexao.arquivaSQL.
 */
package evtevex.laboratorio.recepcao;
import evtevex.comum.Acesso;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.recepcao.util.RacaCorPaciente;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.util.LabelFotoCaptura;
import evtevex.util.ModeloGridTable;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import evtevex.comum.dados.DadosConvenios;
import evtevex.laboratorio.cadastro.DadosMudancaLayout;
import evtevex.service.cadastro.EntidadeService;
import evtevex.util.Funcoes;
import evtevex.util.LabelFotoCapturaListener;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionEvent;
import javax.swing.BorderFactory;
import javax.swing.border.Border;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.util.ComponenteUtils;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import java.awt.GridBagConstraints;
import evtevex.comum.Conexao;
import evtevex.laboratorio.util.impressao.Impressao;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.SQLException;
import evtevex.laboratorio.cadastro.DadosLayoutApoio;
import java.sql.ResultSet;
import java.sql.Statement;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import evtevex.laboratorio.cadastro.SenhaWeb;
import evtevex.laboratorio.recepcao.util.NacionalidadeEtniaIndigena;
import evtevex.util.CEP;
import evtevex.util.DBUtil;
import evtevex.util.ValidaDoc;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import evtevex.servidor.Cliente;
import evtevex.util.ConvenioUtil;
import java.sql.PreparedStatement;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import evtevex.service.cadastro.ConvenioService;
import org.apache.commons.codec.binary.Base64;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.util.sql.SalvaDados;
import java.util.Hashtable;
import javax.swing.JDialog;
import evtevex.apoio.util.Util;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.Laboratorio;
import evtevex.service.cadastro.PacienteService;
import java.text.ParseException;
import java.util.Date;
import evtevex.comum.informacao.InfoRequisicaoTermoConsentimento;
import evtevex.laboratorio.cadastro.CelulaEstoque;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.integradores.pacientes.DadosPaciente;
import evtevex.util.ArraysUtil;
import java.awt.Toolkit;

/**
 * Implements ActionListener because the buttons and menu items that ComponenteFactory builds with
 * this as their listener all arrive in actionPerformed, which dispatches on the event source.
 * DestinoAlterado lets destinosProibidos call destinoAlterado after its list changes.
 * UtilizaDadosPesquisaCadastro exposes pac_codigo, pac_nome and the name field to the shared
 * search screen.
 */
public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro {
    //Constantes
    public static final String ACESSO_EDITA_PACIENTE = "0200300102";
    /**
     * Evaluated once, when the class is initialised, through Acesso.getAcesso. It is passed as
     * acessoLabApoio to Pesquisas.paciente and to buscaDadosPaciente. When true, the load query
     * adds a filter on the convênio's con_apoiado flag, so loading a code can find nothing for
     * such patients.
     */
    private static final boolean ACESSO_LAB_APOIO = Acesso.getAcesso(Long.parseLong("0200300113"));

    /**
     * Set by setPaciente. While true, buscaDadosPaciente shows "Visualização não permitida" in
     * both name fields instead of the stored names, and salvar leaves pac_nome and pac_nomesocial
     * out of the write when the field still holds that text.
     */
    private boolean naoVisualizaNomePessoa = false;
    /**
     * Image shown in labelFoto. It is set by the capture listener in the constructor and by both
     * colocaFoto overloads, and set to null by the remove menu and limparCampos. salvar encodes it
     * to Base64 and falls back to labelFoto.getFotoPaciente() when it is null.
     */
    private ImageIcon fotoPaciente;
    //Atributos
    private JPopupMenu menuFoto = new JPopupMenu();
    /**
     * Both photo menu items are added to menuFoto in config(). Their listeners are attached in
     * jbInit, and the menu is shown only on a right click while status is 2 or 3.
     */
    private JMenuItem menuAlteraFoto = new JMenuItem("Adicionar/Alterar imagem");
    private JMenuItem menuRemoveFoto = new JMenuItem("Remover imagem");
    private JPopupMenu menuContato = new JPopupMenu();
    /**
     * Created with this as listener, so a pick lands in actionPerformed. That method opens the
     * entity search with type "P" for the Responsável item and "I" for Fiscal, filling the contact
     * code field.
     */
    private JMenuItem menuContatoFiscal = ComponenteFactory.novoJMenuItem(menuContato, "Fiscal", this);
    private JMenuItem menuContatoResponsavel = ComponenteFactory.novoJMenuItem(menuContato, "Responsável", this);

    // Colunas da tabela de contatos
    private final int COLUNA_CONTATO_CODIGO = 0;
    private final int COLUNA_CONTATO_NOME = 1;
    private final int COLUNA_CONTATO_ENDERECO = 2;
    private final int COLUNA_CONTATO_RESPONSAVEL = 3;
    /**
     * modeloContatos has only four headers, but each added row carries a fifth value at this
     * index: the EntidadeBean read by the selection listener to fill the contact detail labels.
     */
    private final int COLUNA_CONTATO_DADOS = 4;

    /**
     * The combo items are the literal strings "Feminino" and "Masculino", and habilitaDUM compares
     * against the literal as well.
     */
    private static final String SEXO_FEMININO = "Feminino";
    private static final String SEXO_MASCULINO = "Masculino";
    /**
     * Same limit of 150 years that isIdadeValida checks with a literal.
     */
    private final int IDADE_MAXIMA = 150;
    /**
     * Taken from SelecionarPacienteExistente when the user chooses to register a new patient.
     * While true, salvar skips the duplicate-name lookup that would otherwise reopen that dialog.
     */
    private boolean isCadastrarNovo = false;
    /**
     * Set only once per screen, by setCodigoPacienteEdicao while it is still empty, and at that
     * moment the medication grid is snapshot into listaMedicamentos. cancelar and
     * buscaPacientePeloCPF compare it with txtCodigo to decide on trocarPaciente.
     */
    private String codigoPacienteEdicao;

    /**
     * Snapshot of the medication grid, one inner list of [code, description, dosage] per row. It
     * stays null until setListaMedicamentos runs, and is filled only on that first call.
     */
    private ArrayList listaMedicamentos = null;
    /**
     * Same row shape as listaMedicamentos, rebuilt by setListaMedicamentosModificados only when
     * the saved code equals codigoPacienteEdicao; otherwise it keeps its last value or null.
     */
    private ArrayList listaMedicamentosModificados = null;

    // Painel superior
    JPanel panelSuperior = new JPanel(new GridBagLayout());
    JLabel labelPessoa = new JLabel("Pessoa:");
    /**
     * Holds the two person types from Tipos.tipoPessoa("F") and ("J"). config() picks J for filial
     * type A and F otherwise. For the A layout, a second listener swaps the CPF and CNPJ labels
     * and mask, and salvar maps the selection back to "F" or "J".
     */
    JComboBox comboPessoa = ComponenteFactory.novoJComboBox(new String[]{Tipos.tipoPessoa("F"), Tipos.tipoPessoa("J")}, this, null);
    LabelFotoCaptura labelFoto = new LabelFotoCaptura(this);
    /**
     * Shows either the creation or the last-change user and time. buscaDadosPaciente sets both and
     * shows view 2, and mudaDataHora swaps between views 1 and 2.
     */
    DataHoraPaciente labelDataHora = new DataHoraPaciente();
    /**
     * The clickable arrow beside the date panel. Its mouse listener calls mudaDataHora, which does
     * nothing while status is 1.
     */
    JLabel labelDataHora2 = new JLabel("►");
    JPanel panelDataHora = ComponenteFactory.novoJPanelBorderLayout(labelDataHora, null, null, labelDataHora2, null);
    JLabel labelCodigo = new JLabel();
    /**
     * Never typed into directly: controlaCampos disables it, and it is filled by pesquisar, the
     * duplicate-CPF and CNPJ handlers, or buscaDadosPaciente. salvar takes the code from here on
     * update and from the sequence on insert.
     */
    TTextField txtCodigo = new TTextField(12, TTextField.INTEIRO);
    JLabel labelNome = new JLabel();
    TTextField txtNome = new TTextField(80);
    JLabel labelNomeSocial = new JLabel();
    TTextField txtNomeSocial = new TTextField(80);
    JLabel labelSexo = new JLabel();
    JComboBox comboSexo = new JComboBox();
    JLabel labelDataNasc = new JLabel();
    TTextField txtDataNasc = new TTextField(10, TTextField.DATA);
    JButton bBuscaDataNasc = new JButton();
    JLabel labelGenero = new JLabel();
    JComboBox comboGenero = new JComboBox();
    JLabel labelIdade = new JLabel();
    TTextField txtIdade = new TTextField(3, TTextField.INTEIRO);
    /**
     * Index order matters: calculaIdade selects 0, 1 or 2 for years, months or days. salvar stores
     * the first letter ("A", "M" or "D"), and buscaDadosPaciente maps "M" and "D" back, defaulting
     * to Ano(s).
     */
    JComboBox comboIdade = new JComboBox(new String[]{"Ano(s)", "Mes(es)", "Dia(s)"});
    JLabel labelPeso = new JLabel();
    JLabel labelAltura = new JLabel();
    JLabel labelCor = new JLabel();
    TTextField txtPeso = new TTextField(8, TTextField.DECIMAL);
    TTextField txtAltura = new TTextField(3, TTextField.DECIMAL);
    /**
     * Holds every RacaCorPaciente value. salvar stores getCodigo() as pac_cor, and the INDIGENA
     * choice decides whether codigoEtnia is saved.
     */
    JComboBox<RacaCorPaciente> comboCor = new JComboBox(RacaCorPaciente.values());
    /**
     * Opens NacionalidadeEtniaIndigena with the current color, nationality and ethnicity, and
     * stores the codes back only when that dialog returns OK.
     */
    JButton buttonNacionalidade = new JButton("...");
    JLabel labelSangue = new JLabel();
    /**
     * The blank first item lets a null pac_grpsangue load as "" and be saved back as an empty
     * string. The RH and DU combos below follow the same rule.
     */
    JComboBox comboSangue = new JComboBox(new String[]{"", "A", "B", "O", "AB"});
    JLabel labelRH = new JLabel();
    JLabel labelDU = new JLabel();
    JComboBox comboRH = new JComboBox(new String[]{"", "+", "-"});
    JComboBox comboDU = new JComboBox(new String[]{"", "+", "-", "Fraco", "Parcial"});
    JLabel labelObservacao = new JLabel();
    /**
     * The observation areas are built on TTextAreaDocument with 500 and 1000. The same areas are
     * saved as pac_observ, pac_obscoleta and pac_dadoclinico.
     */
    JTextArea txtObservacao = new JTextArea(new TTextAreaDocument(500));
    JTextArea txtObsColeta = new JTextArea(new TTextAreaDocument(1000));
    JScrollPane jScrollPaneObsColeta = new JScrollPane(txtObsColeta);
    JLabel labelClinico = new JLabel();
    JTextArea txtClinico = new JTextArea(new TTextAreaDocument(500));

    /**
     * Tab order differs by type, and several focus listeners in jbInit jump to fixed indexes: 1
     * for Endereço, 2 for Convênio/Médico and 3 for Medicamento. Those match the C and V layouts
     * only.
     */
    JTabbedPane tabbedSouth = new JTabbedPane();
    JPanel panelEndereco = new JPanel(new GridBagLayout());
    JPanel panelMedicamento = new JPanel(new GridBagLayout());
    JPanel panelObsColeta = new JPanel(new GridBagLayout());
    JPanel panelHistorico = new JPanel(new BorderLayout());
    JPanel panelEnvio = new JPanel(new GridLayout(1, 2));

    JLabel labelCivil = new JLabel("Estado Civil:");
    /**
     * salvar stores the first letter of the choice, except "Não informado", which it maps to "I"
     * through Tipos.tipoEstadoCivil. For example, "União estável" is saved as "U", and
     * buscaDadosPaciente turns "U" back into this item. Any unknown code loads as "Solteiro".
     */
    JComboBox comboCivil = new JComboBox(new String[]{"Solteiro", "União estável", "Casado", "Viúvo", "Divorciado", "Outro", "Não informado"});
    JLabel labelNrFilhos = new JLabel("Nr. Filhos:");
    TTextField txtNrFilhos = new TTextField(3, TTextField.INTEIRO);
    JLabel labelPassaporte = new JLabel("Passaporte:");
    TTextField txtPassaporte = new TTextField(15, TTextField.TEXTO);
    JCheckBox checkVIP = new JCheckBox("VIP");
    JLabel labelDUM = new JLabel();
    TTextField txtDUM = new TTextField(10, TTextField.DATA);
    JButton bBuscaDUM = new JButton();
    JLabel labelFumante = new JLabel("Fumante:");
    /**
     * salvar compares the text with Tipos.tipoFumanteDiabetico for "I" and "S" and writes "I", "S"
     * or "N". limparCampos resets both combos to the "I" text.
     */
    JComboBox comboFumante = new JComboBox(new String[]{"Sim", "Não", "Não informado"});
    JLabel labelDiabetico = new JLabel("Diabético:");
    JComboBox comboDiabetico = new JComboBox(new String[]{"Sim", "Não", "Não informado"});
    JLabel labelIndicacao = new JLabel("Indicação:");
    /**
     * Filled by preencheComboIndicacao with a blank item at index 0 whose code is null.
     * validaCampos treats index 0 as not informed when that parameter is required.
     */
    JComboBox comboIndicacao = new JComboBox();
    JLabel labelProfissao = new JLabel("Profissão:");
    TTextField txtProfissao = new TTextField(50);
    JLabel labelEmail = new JLabel("E-mail:");
    /**
     * Set to LISTA_EMAIL and, in the constructor, kept out of upper case. validaCampos rejects it
     * only when it is filled and isConteudoValido() is false.
     */
    TTextField txtEmail = new TTextField(150, TTextField.LISTA_EMAIL);
    /**
     * Saved as pac_emailnaoinformado. While ticked, the e-mail requirements in validaCampos are
     * not enforced.
     */
    JCheckBox checkEmail = new JCheckBox("Não informado");
    JCheckBox checkIncapacitado = new JCheckBox("Incapacitado");
    JLabel labelEndereco = new JLabel();
    JLabel labelNumero = new JLabel();
    JLabel labelComplemento = new JLabel();
    JLabel labelPontoReferencia = new JLabel();
    JLabel labelProcedencia = new JLabel();
    JLabel labelBairro = new JLabel();
    JLabel labelCEP = new JLabel();
    JLabel labelCidade = new JLabel();
    JLabel labelCPF = new JLabel("CPF:");
    /**
     * Gets the "###.###.###-##" mask in config(). Losing focus triggers buscaPacientePeloCPF,
     * which may replace the whole form with an existing patient.
     */
    TTextFieldCPF txtCPF = new TTextFieldCPF(14);
    JLabel labelRG = new JLabel("RG:");
    TTextField txtRG = new TTextField(18, TTextField.DOCUMENTO);
    JLabel labelPai = new JLabel("Pai:");
    JLabel labelMae = new JLabel("Mãe:");
    JLabel labelResponsavel = new JLabel("Responsável:");
    JLabel labelCPFResponsavel = new JLabel("CPF Resp.:");
    JLabel labelPagador = new JLabel("Pagador:");
    JLabel labelCpfPagador = new JLabel("CPF Pagador:");
    /**
     * Shows when and by whom the card was printed. buscaDadosPaciente fills it, and the text from
     * mostrar() becomes a disabled item in menuCarteira.
     */
    CarteiraPaciente labelCarteira = new CarteiraPaciente();
    TTextField txtPai = new TTextField(80);
    TTextField txtMae = new TTextField(80);
    TTextField txtResponsavel = new TTextField(80);
    TTextFieldCPF txtCPFResponsavel = new TTextFieldCPF(80);
    TTextField textPagador = new TTextField(80);
    TTextFieldCPF textCpfPagador = new TTextFieldCPF(14);
    JCheckBox checkMalaDireta = new JCheckBox("Enviar mala-direta");
    /**
     * Saved as pac_imprimircarteira for C and V. The print action in menuCarteira unticks it after
     * a successful print.
     */
    JCheckBox checkCarteira = new JCheckBox("Imprimir Carteira");
    JCheckBox checkRGNaoInformado = new JCheckBox("RG não informado");
    /**
     * Enabled only in status 3, because printing needs a saved code. jbInit makes it pop
     * menuCarteira just below itself.
     */
    JButton buttonCarteira = new JButton("Carteira ▼");
    /**
     * Always holds the Imprimir item. buscaDadosPaciente appends itemLabel and itemInfo when there
     * is print history, and limparCampos removes those two again.
     */
    JPopupMenu menuCarteira = new JPopupMenu();
    JMenuItem itemLabel = new JMenuItem("Carteira Impressa:");
    JMenuItem itemInfo = new JMenuItem();
    JMenuItem itemImprimir = new JMenuItem("Imprimir");
    /**
     * Visible only with ACESSO_SENHA_WEB. It opens the SenhaWeb dialog wired in jbInit.
     */
    JButton buttonSenhaWeb = new JButton("Senha web");

    TTextField txtEndereco = new TTextField(80);
    TTextField txtNumero = new TTextField(15);
    TTextField txtComplemento = new TTextField(50);
    TTextField txtPontoReferencia = new TTextField(100);
    TTextField txtProcedencia = new TTextField(100);
    TTextField txtCodBairro = new TTextField(5);
    /**
     * Nine characters wide. validaCampos rejects a filled CEP whose trimmed length is not 9.
     */
    TTextField txtCEP = new TTextField(9, TTextField.CEP);
    JButton bBuscaCep = new JButton();
    JButton bBuscaBairro = new JButton();
    TTextField txtDescBairro = new TTextField();
    TTextField txtCodCidade = new TTextField(5, TTextField.INTEIRO);
    JButton bBuscaCidade = new JButton();
    TTextField txtDescCidade = new TTextField();

    JLabel labelEmpresa = new JLabel("Empresa:");
    TTextField txtCodEmpresa = new TTextField(5, TTextField.INTEIRO);
    JButton bBuscaEmpresa = new JButton();
    TTextField txtDescEmpresa = new TTextField();
    JLabel labelFone = new JLabel();
    JLabel labelCelular = new JLabel();
    JLabel labelCelularWhatsApp = new JLabel();
    JLabel labelFax = new JLabel();
    JLabel labelComercial = new JLabel();
    TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    TTextFieldTelefone txtFax = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    TTextFieldTelefone txtCelular = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    TTextFieldTelefone txtCelularWhatsApp = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    TTextFieldTelefone txtComercial = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
    JLabel labelContato = new JLabel();
    TTextField txtContato = new TTextField(50);
    JLabel labelFoneContato = new JLabel();
    TTextFieldTelefone txtFoneContato = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());

    /**
     * Both combos share Tipos.arrayTiposLogradouro. salvar stores Tipos.tipoLogradouro of the
     * shown text, and buscaDadosPaciente converts back with Tipos.tipoLogradouroDescricao.
     */
    JComboBox comboTipoLogradouro = new JComboBox(Tipos.arrayTiposLogradouro);
    JComboBox comboTipoLogradouroCobranca = new JComboBox(Tipos.arrayTiposLogradouro);

    /**
     * Stays null until config() builds the tabs. controlaCampos and limparCampos check for null
     * because each type creates only some of these panels.
     */
    JPanel panelAdicional;
    /**
     * For C this holds the Convênio/Médico panel and for A the Adicional panel. It is the same
     * field either way, so enabling and clearing follow whichever panel was assigned.
     */
    JPanel panelAdicionalAlimento;

    /**
     * Placed only by getPanelEnderecoAlimentos (type A), but it is always enabled and cleared with
     * the other panels.
     */
    JPanel panelCobranca = new JPanel(new GridBagLayout());
    JLabel labelEnderecoCob = new JLabel();
    JLabel labelNumeroCob = new JLabel();
    JLabel labelComplementoCob = new JLabel();
    JLabel labelBairroCob = new JLabel();
    JLabel labelCEPCob = new JLabel();
    JLabel labelCidadeCob = new JLabel();
    TTextField txtEnderecoCob = new TTextField(80);
    TTextField txtNumeroCob = new TTextField(15);
    TTextField txtComplementoCob = new TTextField(50);
    TTextField txtCodBairroCob = new TTextField(5);
    TTextField txtCEPCob = new TTextField(9, TTextField.CEP);
    JButton bBuscaCepCob = new JButton();
    JButton bBuscaBairroCob = new JButton();
    TTextField txtDescBairroCob = new TTextField();
    TTextField txtCodCidadeCob = new TTextField(5, TTextField.INTEIRO);
    JButton bBuscaCidadeCob = new JButton();
    TTextField txtDescCidadeCob = new TTextField();
    JLabel labelContatoCob = new JLabel();
    TTextField txtContatoCob = new TTextField(50);
    JLabel labelFoneContatoCob = new JLabel();
    TTextFieldTelefone txtFoneContatoCob = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());

    //10- Painel Plano de Saude
    JLabel labelConvenio = new JLabel();
    /**
     * Losing focus with a code runs buscaDadosConvenio, which fills the name, the matrícula mask
     * and dadosConvenio.
     */
    TTextField txtCodConvenio = new TTextField(5, TTextField.INTEIRO);
    JButton bBuscaConvenio = new JButton();
    /**
     * TAvisoLabel: buscaDadosConvenio sets its warning to "Convênio proibido" in status 3 and
     * clears it on every lookup. validaCampos rejects the form when the text is "Não cadastrado".
     */
    TAvisoLabel lblDescConvenio = new TAvisoLabel();
    JLabel labelMatricula = new JLabel();
    /**
     * Its formatter is replaced by buscaDadosConvenio from con_maskcart and removed when the
     * convênio has no mask. Editing is limited to ACESSO_ALTERAR_MATRICULA when a loaded patient
     * already has one.
     */
    TTextField txtMatricula = new TTextField(30);
    /**
     * Card validity date, saved as pac_validadecarteira. F2 or buttonBuscaValidade opens the date
     * picker, and validaCampos rejects an invalid date.
     */
    TTextField textDataValidade = new TTextField(10, TTextField.DATA);
    JButton buttonBuscaValidade = ComponenteFactory.novoJButton(this, true);
    TTextField textNomePlanoConvenio = new TTextField(50);
    JLabel labelTitular = new JLabel();
    JLabel labelCartaoSus = new JLabel("Cartão SUS:");
    JLabel labelProntuario = new JLabel("Prontuário:");

    TTextField txtTitular = new TTextField(80);
    TTextField txtCartaoSus = new TTextField(15, TTextField.INTEIRO);
    TTextField txtProntuario = new TTextField(20, TTextField.TEXTO);

    //11- Painel Medico
    JLabel labelMedico = new JLabel();
    /**
     * Together with txtCodMedico and comboMedico this forms the doctor key (conselho, CRM, UF)
     * used by the lookup and by salvar. All three are saved as null when the CRM is empty.
     */
    JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
    TTextField txtCodMedico = new TTextField(10);
    JButton bBuscaMedico = new JButton();
    TTextField txtDescMedico = new TTextField();
    /**
     * Holds ConstantesGerais.ESTADOS and is saved as med_uf. It starts on
     * ParametrosGerais.getUfDefault() when that is set.
     */
    JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);

    //Paciente>Medicamentos 
    JLabel labelMedicamento = new JLabel();
    TTextField txtCodMedicamento = new TTextField(5, TTextField.INTEIRO);
    JButton bBuscaMedicamento = new JButton();
    TTextField txtDescMedicamento = new TTextField();
    JButton bOKMedicamento = new JButton();
    JLabel labelDosagem = new JLabel("  Dosagem:");
    TTextField txtDosagem = new TTextField(20);
    /**
     * Columns are code, description and dosage. salvar deletes every pacientemedicamento row and
     * reinserts one per grid row, so the grid is the whole truth on save.
     */
    ModeloGridTable modeloMed = new ModeloGridTable(new String[]{"Código", "Medicamento", "Dosagem"});
    JTable tableMedicamento = new JTable(modeloMed);
    JScrollPane scrollMedicamento = new JScrollPane(tableMedicamento);
    JScrollPane scrollObs = new JScrollPane(txtObservacao);
    JScrollPane scrollClinico = new JScrollPane(txtClinico);
    /**
     * Filial code for the record. getCodigoFilial returns it, or Variaveis.filialPadrao when it is
     * empty, and every query and write uses that value.
     */
    TTextField textFilial = new TTextField(5, TTextField.INTEIRO);
    /**
     * Hidden with its field and button when integration type is "N".
     */
    JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'F', null, textFilial);
    JButton buttonFilial = ComponenteFactory.novoJButton(this, true);
    /**
     * Saved as pac_proibido. The web checkbox below is saved as pac_proibidoweb and also sent as
     * bloqueadoWebPaciente in the web export.
     */
    private JCheckBox checkBloqueado = new JCheckBox("Proibir cadastro");
    private JCheckBox checkBloqueadoWeb = new JCheckBox("Proibir visualização na Web");

    JLabel labelRazaoSocial = new JLabel();
    TTextField txtRazaoSocial = new TTextField(80);
    JLabel labelCNPJ = new JLabel();
    /**
     * Starts with the CNPJ mask. For the A layout, the comboPessoa listener switches it to the CPF
     * mask for a natural person, and salvar then reads CPF and RG from this field and txtIE.
     */
    TTextFieldCPF txtCNPJ = new TTextFieldCPF(18, TTextField.CNPJ);
    JLabel labelIE = new JLabel();
    TTextField txtIE = new TTextField(20, TTextField.DOCUMENTO);

    JLabel labelSIF = new JLabel();
    TTextField txtSIF = new TTextField(10, TTextField.DOCUMENTO);

    /**
     * Last entity found by buscaColetadorContato. buttonOKContato places it in the hidden fifth
     * cell of the row it adds or updates, and limparCampos sets it to null.
     */
    EntidadeBean dadosEntidade = null;

    JPanel panelContatos = new JPanel(new GridBagLayout());
    JPanel painelContatos = new JPanel(new GridBagLayout());

    JLabel labelCodigoContato = new JLabel("Código");
    TTextField textCodigoContato = new TTextField(5, TTextField.INTEIRO);
    JButton buttonBuscaContato = ComponenteFactory.novoJButton(this, true);
    JLabel labelDescricaoContato = new JLabel();
    JLabel labelEnderecoContato = new JLabel("Endereço");
    JComboBox comboEnderecoContato = new JComboBox();
    JButton buttonOKContato = ComponenteFactory.novoJButton("OK", this);

    /**
     * Editor for a contact's forbidden destinations. It calls destinoAlterado on this screen after
     * changes, and the selection listener loads the chosen contact's list into it.
     */
    DestinosProibidos destinosProibidos = new DestinosProibidos();

    /**
     * Rows are [Integer code, name, address text, Boolean responsável, EntidadeBean]. The table
     * listeners find the matching ContatoAlimento by the code in cell 0.
     */
    ModeloGridTable modeloContatos = new ModeloGridTable(new String[]{"Código", "Nome", "Endereço", "Resp."}) {
        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the Resp. checkbox column can be edited. Its changes are copied to the contact
            // by the TableModelListener.
            return col == 3;
        }

        @Override
        public Class getColumnClass(int col) {
            // Reports the class of the value in the first row so the Boolean column is drawn as a
            // checkbox. A null first-row value reports String.
            return getValueAt(0, col) != null ? (getValueAt(0, col).getClass()) : "".getClass();
        }
    };
    /**
     * Table rows and the contatos list are linked only by code, not by index. contatos also keeps
     * loaded entries flagged excluir after their row has been removed.
     */
    JTable tableContatos = new JTable(modeloContatos);
    /**
     * Each entry carries inserir, alterar and excluir flags that decide in salvar whether an
     * INSERT, UPDATE or DELETE is issued for pacienteentidade.
     */
    ArrayList<ContatoAlimento> contatos = new ArrayList<ContatoAlimento>();
    /**
     * Holds the contact being built by buttonOKContato or loaded by alteraContato. It is reset to
     * null after OK and by limparCampos.
     */
    ContatoAlimento contatoSelecionado = null;
    JPanel panelDadosContato = new JPanel(new GridBagLayout());
    JLabel labelNomeDadosContato = new JLabel();
    JLabel labelCargoDadosContato = new JLabel();
    JLabel labelEmailDadosContato = new JLabel();
    JLabel labelFoneDadosContato = new JLabel();
    JLabel labelCPFDadosContato = new JLabel();
    JLabel labelContatoDadosContato = new JLabel();

    // Aba de contatos antiga
    JPanel painelContatosOLD = new JPanel(new GridBagLayout());
    /**
     * Read-only detail view for the contacts in modeloContatosOLD, filled by the selection
     * listener and emptied by limparCampos.
     */
    PanelContatosOLD panelContatosOLD = new PanelContatosOLD();
    /**
     * Rows come only from pacientescontatos in buscaDadosPaciente, and nothing on this screen
     * writes them back.
     */
    ModeloGridTable modeloContatosOLD = new ModeloGridTable(new String[]{"Cód", "Nome", "Fone", "Celular", "Cargo", "e-mail", "R"}) {

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the last column, the Boolean "R", is editable.
            return col == 6;
        }

        @Override
        public Class getColumnClass(int col) {
            return getValueAt(0, col) != null ? (getValueAt(0, col).getClass()) : "".getClass();
        }
    };
    JTable tableContatosOLD = new JTable(modeloContatosOLD);
    JScrollPane scrollContatosOLD = new JScrollPane(tableContatosOLD);
    /**
     * Filled in step with modeloContatosOLD. limparCampos replaces the list with a new empty one.
     */
    ArrayList<ContatoAlimentoOLD> contatosOLD = new ArrayList<ContatoAlimentoOLD>();
    ContatoAlimentoOLD contatoSelecionadoOLD = null;

    JLabel labelCodigoColetador = new JLabel("Código");
    TTextField textCodigoColetador = new TTextField(5, TTextField.INTEIRO);
    JButton buttonBuscaColetador = ComponenteFactory.novoJButton(this, true);
    JLabel labelDescricaoColetador = new JLabel();
    JLabel labelComissaoColetador = new JLabel("% Comissão");
    /**
     * Built with two decimals. adicionarColetador formats its numeric text through getMaskDecimal,
     * and salvar strips the format with Funcoes.limpaDecimal.
     */
    TTextField textcomissaoColetador = new TTextField(10, TTextField.DECIMAL, 2);
    JButton buttonOKColetador = ComponenteFactory.novoJButton("OK", this);
    /**
     * Collector rows are [code, name, formatted commission]. salvar writes them as
     * pacienteentidade rows with pen_tipo "C" after deleting the old ones.
     */
    ModeloGridTable modeloColetador = new ModeloGridTable(new String[]{"Código", "Nome", "% Comissão"});
    JTable tableColetador = new JTable(modeloColetador);

    JLabel labelProprietario = new JLabel();
    TTextField txtProprietario = new TTextField(80);
    JLabel labelPelagem = new JLabel();
    TTextField txtPelagem = new TTextField(50);
    JLabel labelEspecie = new JLabel();
    /**
     * Codes for espécie and raça are looked up on focus loss. A raça lookup needs a valid espécie
     * first, since the raca table is keyed by both.
     */
    TTextField txtCodEspecie = new TTextField(5, TTextField.INTEIRO);
    JButton bBuscaEspecie = new JButton();
    TTextField txtDescEspecie = new TTextField();
    JLabel labelRaca = new JLabel();
    TTextField txtCodRaca = new TTextField(5, TTextField.INTEIRO);

	JButton bBuscaRaca = new JButton();

	TTextField txtDescRaca = new TTextField();


    /**
     * Stock-cell box shown on the Apoio tab. Its code is saved as cel_codigo only when numeric.
     */
    JPanel panelCelulaEstoque = new JPanel(new GridBagLayout());

    TTextField textCodigoCelula = new TTextField(5, TTextField.INTEIRO);

    JButton buttonBuscaCelula = ComponenteFactory.novoJButton(this, true);

    JLabel labelDescricaoCelula = new JLabel();


    JButton bVisualizarExamesRealizados = new JButton("Visualizar");

    JButton bVisualizarEnvioEmailSMS = new JButton("Visualizar");

    JButton bVisualizarRegistroContato = new JButton("Visualizar");

    JButton bVisualizarTermoConsentimento = new JButton("Visualizar");

    JButton bRegistrarContato = ComponenteFactory.novoJButton("Registrar contato", this);


    /**
     * The four "Não enviar" boxes are saved as pac_bloquearsms, pac_bloquearemail,
     * pac_bloquearpushapp and pac_bloquearwhatsapp.
     */
    private JCheckBox checkNaoEnviarSms = new JCheckBox("Não enviar SMS");

    private JCheckBox checkNaoEnviarEmail = new JCheckBox("Não enviar e-mail");

    private JCheckBox checkNaoEnviarPush = new JCheckBox("Não enviar Push");

    private JCheckBox checkNaoEnviarWhatsApp = new JCheckBox("Não enviar WhatsApp");


	/**
	 * Final so the anonymous listeners can read it. Its listener and the one on checkConexaoApoio
	 * together keep the rule that conexão apoio implies apoiado.
	 */
	final JCheckBox checkApoiado = ComponenteFactory.novoJCheckBox("Considerar cliente como laboratório apoiado",
			'\0', new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {

			// Runs after the click has already toggled the box. When conexão is on, unticking
			// apoiado is undone and a warning is shown; with conexão off the click is kept.
			if (checkConexaoApoio.isSelected() && !checkApoiado.isSelected()) {
				checkApoiado.setSelected(true);
				
				Funcoes.mensagem(Paciente.this,  "A opção não pode ser desmarcada "
						+ "quando o paciente pode conectar com o cliente Apoio", Funcoes.MENSAGEM_AVISO);
			}
			
		}
	}, null, true, "<html>Indica que o paciente envia requisições para o laboratório</html>");


	/**
	 * Referenced from inside checkApoiado's listener, which is declared above. That works because
	 * the listener body runs only on a click, after both fields have been assigned.
	 */
	final JCheckBox checkConexaoApoio = ComponenteFactory.novoJCheckBox("Permitir conexão como cliente de Apoio", 
			'\0', new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {

			// Ticking conexão also ticks apoiado with no message. Unticking conexão leaves apoiado
			// as it was.
			if (checkConexaoApoio.isSelected() && !checkApoiado.isSelected()) {
				checkApoiado.setSelected(true);
			}
		}
	}, null, true, "<html>Indica que o paciente vai poder conectar com o sistema de apoio do Evtevex</html>");


	JCheckBox checkApoioSemEtiqueta = new JCheckBox("Não imprimir etiquetas de coleta no cliente");

	
	/**
	 * Saved as pac_diasapoio only when its text is numeric; otherwise null is written.
	 */
	TTextField textDiasPrazo = new TTextField(3, TTextField.INTEIRO);

    JLabel labelApoioDias = ComponenteFactory.novoJLabel("Dias para adicionar ao prazo:", '\0', null, textDiasPrazo);

    /**
     * Codes "N", "M" and "R" with descriptions from Tipos.tipoConvenioApoioLayout. The code of the
     * selection is saved as pac_apoiomudamodelo, and buscaDadosPaciente selects the item with a
     * matching code.
     */
    JComboBox comboApoioAlterarModelo = new JComboBox<DadosMudancaLayout>(
    		new DadosMudancaLayout[] { 
    		new DadosMudancaLayout("N", Tipos.tipoConvenioApoioLayout("N")), 
    		new DadosMudancaLayout("M", Tipos.tipoConvenioApoioLayout("M")), 
    		new DadosMudancaLayout("R", Tipos.tipoConvenioApoioLayout("R")) });

    /**
     * Runs pegaModelosApoio while the fields are initialised, before the constructor body and
     * config() run, so the layout list is read once per screen using Variaveis.filialPadrao.
     */
    JComboBox comboApoioModelo = new JComboBox<DadosLayoutApoio>(pegaModelosApoio());


    /**
     * -1 means the OK button adds a new medication row; alteraMedicamento sets it to the row being
     * edited, and a successful update resets it to -1.
     */
    private int linhaAlteradaMedicamento = -1;

    /**
     * Set by the Space key on tableColetador. While it is above -1, adicionarColetador updates
     * only the commission of that row.
     */
    private int linhaAlteradaColetador = -1;

    /**
     * Loaded from pac_senhaweb and cleared by limparCampos. salvar generates one on insert when it
     * is empty, and the SenhaWeb dialog can replace it.
     */
    private String senhaWeb = "";

    /**
     * Code of the last record salvar tried to write, available through getRetornoParaPesquisa.
     */
    private String retornoParaPesquisa = "";

    /**
     * Non-null when the loaded patient has pac_codigoapoiado. For type C it makes salvar and
     * excluirPaciente call enviarPacienteIntegracao.
     */
    private String codigoApoiado = null;

    /**
     * Name as last loaded or accepted. salvar and alterouNome compare txtNome with it, so the
     * duplicate-name lookup runs only after the name changes.
     */
    private String nomeAnterior = "";

    /**
     * Convênio code recorded when a patient is loaded. validaCampos lets this exact code through
     * even when it is prohibited, so an existing link can be kept while a newly typed prohibited
     * code is refused.
     */
    private String textConvenio;

    
    /**
     * Refreshed by every buscaDadosConvenio call, and read by verificaConvenioProibido.
     */
    DadosConvenios dadosConvenio = null;

    
    /**
     * Stays -1 until salvar finishes without an exception, then holds the saved code as int.
     */
    private int codigoPacienteInseridoAlterado = -1;

    /**
     * Set by setFilial. novo then keeps the filial field and its button disabled and moves focus
     * to the name field instead.
     */
    private boolean filialAlterada = false;

    
    /**
     * The permission codes below are passed to Acesso.getAcesso each time they are needed rather
     * than cached.
     */
    private long ACESSO_SENHA_WEB = Long.parseLong("0200300105");

    private long ACESSO_ALTERAR_MATRICULA = Long.parseLong("0200300104");

    private long ACESSO_NAO_ALTERAR_NOME = Long.parseLong("0200300106");

    private long ACESSO_NAO_ALTERAR_IDADE = Long.parseLong("0200300107");

    private long ACESSO_NAO_ALTERAR_SEXO = Long.parseLong("0200300108");

    private long ACESSO_NAO_ALTERAR_NOME_LANCADO_CONFERIDO = Long.parseLong("0200300109");

    private long ACESSO_NAO_ALTERAR_IDADE_LANCADO_CONFERIDO = Long.parseLong("0200300110");

    private long ACESSO_NAO_ALTERAR_SEXO_LANCADO_CONFERIDO = Long.parseLong("0200300111");

    private long ACESSO_REGISTRAR_CONTATO = Long.parseLong("0200300116");

    private long ACESSO_REMOVER_CONTATO = Long.parseLong("0200300117");

    private long ACESSO_ENVIAR_EMAIL_SENHA_WEB = Long.parseLong("0200300114");

    private long ACESSO_ENVIAR_SMS_SENHA_WEB = Long.parseLong("0200300115");

    private long ACESSO_ENVIAR_WPP_SENHA_WEB = Long.parseLong("0200300118");

    private long ACESSO_NAO_INFORMAR_EMAIL = Long.parseLong("0200300112");

    /**
     * Users with this permission may pick prohibited convênios: verificaConvenioProibido ignores
     * the flag for them, and buscaConvenio passes the same check to the search.
     */
    private final long ACESSO_CONVENIO_PROIBIDO = Long.parseLong("0200500142");


    /**
     * Cache for verificaHaExamesLancadosConferidos: null means not yet queried. buscaDadosPaciente
     * and limparCampos reset it so the next patient is queried again.
     */
    private Boolean haExamesLancadosConferidos = null;


	/**
	 * True only while the duplicate-CPF question is open. salvar and cancelar return at once while
	 * it is set, so a Save or Cancel that fires in that moment does nothing.
	 */
	private boolean isVerificadoCPF = false;


	/**
	 * When false, salvar keeps the form filled after writing. The SMS and WhatsApp paths of the
	 * web-password dialog clear it before their save and set it back to true afterwards.
	 */
	private boolean limparTela = true;

	
	/**
	 * Same digit count that salvar passes as a literal to DBUtil.formatarValorParaIntegracao.
	 */
	public static final int CASAS_INTEGRACAO = 7;


	/**
	 * One of "C", "A" or "V". It picks the title, the header layout, the tabs, the columns read by
	 * buscaDadosPaciente and the columns written by salvar.
	 */
	private String tipoPaciente = "C";


	/**
	 * Shared service used by the contact and collector searches and to fetch each contact's
	 * EntidadeBean during loading.
	 */
	EntidadeService entidadeService = new EntidadeService();


	/**
	 * Ten-pixel left gap used to separate a label from the field before it on the same row.
	 */
	Border bordaEspaco = BorderFactory.createEmptyBorder(0,10,0,0);

	/**
	 * 0 means not set. novo sets the default code through setNacionalidadePadrao, and salvar
	 * writes that same default when the value is still 0.
	 */
	private int codigoNacionalidade = 0;

	/**
	 * Written only while the color is RacaCorPaciente.INDIGENA; any other color, or 0, saves
	 * ein_codigo as null.
	 */
	private int codigoEtnia = 0;


	/**
	 * Set true when salvar passes validation, even if the write then fails, and set false by
	 * cancelar. Read through isAtualizado.
	 */
	private boolean atualizado = false;


	/**
	 * Cleared by cancelar when the form still shows the patient given through
	 * setCodigoPacienteEdicao. While it is false, buscaPacientePeloCPF no longer swaps
	 * codigoPacienteEdicao to a found duplicate.
	 */
	private boolean trocarPaciente = true;

	
	/**
	 * tipoPaciente must be set before config(), which reads it to pick the title, panels and tabs.
	 * Any exception from config or jbInit is logged and the screen is still returned, possibly
	 * half built.
	 */
	public Paciente(String tipoPaciente)
	{
		this.tipoPaciente = tipoPaciente;
		
		try
		{
			// config() must run first: jbInit adds listeners to components and fills combos whose
			// panels and sizes config() has already set up.
			config();
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Paciente");
		}

		// Applied after the form is built so it reaches every field. The next lines then override
		// it: the bairro and médico codes are forced to upper case and e-mail never is.
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		
		txtCodBairro.setUpperCase(true);
		txtCodMedico.setUpperCase(true);
		txtCodBairroCob.setUpperCase(true);
		txtEmail.setUpperCase(false);

		// Keeps fotoPaciente in step with a photo captured in the label itself, so salvar encodes
		// the captured image.
		labelFoto.addFotoCapturaListener(new LabelFotoCapturaListener() {

			@Override
			public void fotoCapturada() {
				
				fotoPaciente = labelFoto.getFotoPaciente();
				
			}
		});
		
	}


	/**
	 * Configura o ambiente da tela.
	 */
	public void config() {
		{
			// Any other tipoPaciente leaves title, description and icon unset, and no tabs are
			// built further down.
			if (tipoPaciente.equalsIgnoreCase("C")) {
				setLabelDescricao("Cadastro de pacientes");
				setLabelFormulario("Cadastro de pacientes");
				setIcone(ImagemUtils.carregaImagemEvtevex("recepcao/cad_paciente.jpg"));
			} else if (tipoPaciente.equalsIgnoreCase("A")) {
				setLabelDescricao("Cadastro de empresas");
				setLabelFormulario("Cadastro de empresas");
				setIcone(ImagemUtils.carregaImagemEvtevex("recepcao/cad_empresa.jpg"));
			} else if (tipoPaciente.equalsIgnoreCase("V")) {
				setLabelDescricao("Cadastro de animais");
				setLabelFormulario("Cadastro de animais");
				setIcone(ImagemUtils.carregaImagemEvtevex("recepcao/animal.jpg"));
			}

			// One Dimension variable is reused for every size below; each setter receives the
			// object assigned just before it.
			Dimension d = null;

			// With integration "N" there is no filial row in any header layout; otherwise the
			// field and button get fixed sizes so the grid does not stretch them.
			if (ParametrosGerais.getTipoIntegracao().equals("N")) {
				labelFilial.setVisible(false);
				textFilial.setVisible(false);
				buttonFilial.setVisible(false);
			} else {
				textFilial.setPreferredSize(d = new Dimension(40, 20));
				textFilial.setSize(d);
				textFilial.setMinimumSize(d);
				textFilial.setMaximumSize(d);

				buttonFilial.setPreferredSize(d = new Dimension(20, 20));
				buttonFilial.setSize(d);
				buttonFilial.setMinimumSize(d);
				buttonFilial.setMaximumSize(d);
			}

			// Copies edits of the Resp. checkbox to the matching ContatoAlimento. jbInit registers
			// a listener with the same body on this model.
			modeloContatos.addTableModelListener(new TableModelListener() {
				@Override
				public void tableChanged(TableModelEvent e) {
					// Only updates in column 3 count. contatoDaLinha returns null for a code with
					// no live entry, and such rows are ignored.
					if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 3) {
						ContatoAlimento c = contatoDaLinha(e.getFirstRow());
						if (c != null) {
							modificarResponsavelContato(c, e.getFirstRow());
						}
					}
				}
			});

			// Once the filial is confirmed, this handler drives the next step by status: in insert
			// it checks the filial may be used, in edit it opens the patient search, and in delete
			// it starts excluirPaciente.
			textFilial.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// Temporary focus loss, such as a window switch, does not trigger the filial
					// lookup.
					if (e.isTemporary() || (e.getSource() instanceof JButton)) {
						return;
					}
					// Continues only when RecepcaoUtil.buscaDadosFilial accepts the typed filial.
					if (RecepcaoUtil.buscaDadosFilial(Paciente.this, textFilial, buttonFilial)) {
						// In insert mode with integration on, new records are allowed only for
						// filiais accepted by Funcoes.verificaFiliaisIntegracao. Others get a
						// warning, and the field is cleared and focused again.
						if (getStatus() == 2
								&& !ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("N")) {
							if (!Funcoes.verificaFiliaisIntegracao(textFilial.getText())) {
								String[] aux = null;
								// The first value from the filiaisIntegracao parameter is a comma
								// list. More than one entry gives the plural message, for example
								// "2,5" gives "para as filiais 2,5", and "2" gives "para a filial
								// 2".
								if (!Funcoes.textoVazio(ParametrosGerais.getFiliaisIntegracao())) {
									aux = StringUtil.getValores(ParametrosGerais.getFiliaisIntegracao(),
											"filiaisIntegracao");
								}

								String tipoPessoa = "";
								// The noun in the warning follows Variaveis.tipoFilialPadrao, not
								// this screen's tipoPaciente.
								if (Variaveis.tipoFilialPadrao.equals("A")) {
									tipoPessoa = "empresas";
								} else if (Variaveis.tipoFilialPadrao.equals("C")) {
									tipoPessoa = "pacientes";
								} else {
									tipoPessoa = "animais";
								}

								if (aux != null && !Funcoes.textoVazio(aux[0])) {
									if (aux[0].split(",").length > 1) {
										Funcoes.mensagem(Paciente.this,
												"Somente é possível criar " + tipoPessoa + " para as filiais "
														+ (aux[0]) + ".",
												JOptionPane.WARNING_MESSAGE);
									} else {
										Funcoes.mensagem(Paciente.this,
												"Somente é possível criar " + tipoPessoa + " para a filial "
														+ (aux[0]) + ".",
												JOptionPane.WARNING_MESSAGE);
									}
								} else {
									Funcoes.mensagem(Paciente.this,
											"Nenhuma filial foi configurada em parâmetros gerais para permitir cadastro.",
											JOptionPane.WARNING_MESSAGE);
								}
								// Returning here skips the status 3 and 4 branches, so an edit or
								// delete search never starts after a refused filial.
								textFilial.clear();
								textFilial.setEnabled(true);
								textFilial.grabFocus();
								return;
							}
						} else if (isStatusUpdate() && !isTipoButton(e)) {
							pesquisarPaciente();
						} else if (getStatus() == 4) {
							excluirPaciente();
						}
					}
				}

				@Override
				public void focusGained(FocusEvent e) {
					textFilial.selectAll();
				}
			});

			// Fills the stock-cell description from CelulaEstoqueService. An unknown code shows
			// "Não cadastrado", which validaCampos rejects for type A.
			textCodigoCelula.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// An empty code leaves the previous description untouched.
					if (!Funcoes.textoVazio(textCodigoCelula.getText())) {
						try {
							AbstractThreadBean vo = new CelulaEstoqueService()
									.getVO(textCodigoCelula.getText());

							if (vo != null) {
								labelDescricaoCelula.setText(((CelulaEstoqueVO) vo).getDescricao());
							} else {
								labelDescricaoCelula.setText("Não cadastrado");
							}

						} catch (Exception ex) {
							ErrorLogger.mostraMensagem(Paciente.this, ex.getMessage(), ex.getStackTrace(),
									"Paciente (509)");
							controlaCampos();
						}
					}
				}
			});

			// A masked WhatsApp field with no digits is cleared, so a bare mask is not saved as a
			// number.
			txtCelularWhatsApp.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					if (!Funcoes.temNumero(txtCelularWhatsApp.getText()))
						txtCelularWhatsApp.clear();
				}
			});

			// Gives the read-only detail labels, the stock-cell label and the card label the same
			// empty titled frame as the input fields.
			ScreenUtil.setBorda(
					new Component[] { labelNomeDadosContato, labelCargoDadosContato, labelEmailDadosContato,
							labelFoneDadosContato, labelCPFDadosContato, labelDescricaoCelula, labelCarteira,
							labelContatoDadosContato },
					new TitledBorder(""));

			// Hand cursor marks the arrow as clickable; a click toggles between the creation and
			// change views of the date panel.
			labelDataHora2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			labelDataHora2.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					mudaDataHora();
				}
			});

			labelDataHora.setPreferredSize(new Dimension(185, 20));
			labelDataHora.setMinimumSize(new Dimension(185, 20));
			labelDataHora2.setPreferredSize(new Dimension(20, 20));
			panelDataHora.setBorder(new TitledBorder(""));
			d = new Dimension(205, 20);
			panelDataHora.setPreferredSize(d);

			labelCodigo.setText("Código:");

			d = new Dimension(69, 20);
			txtCodigo.setPreferredSize(d);
			txtCodigo.setSize(d);
			txtCodigo.setMinimumSize(d);
			txtCodigo.setMaximumSize(d);

			labelNome.setText("Nome:");
			labelNome.setDisplayedMnemonic('m');
			labelNome.setLabelFor(txtNome);
			labelNome.setBounds(new Rectangle(3, 32, 57, 18));

			// Type V has a narrower name field because the header also holds proprietário, espécie
			// and raça in the same grid.
			if (Variaveis.tipoFilialPadrao.equals("V")) {
				d = new Dimension(454, 20);
			} else {
				d = new Dimension(660, 20);
			}
			txtNome.setPreferredSize(d);
			txtNome.setMinimumSize(d);

			labelNomeSocial.setText("Social:");
			labelNomeSocial.setLabelFor(txtNomeSocial);
			labelNomeSocial.setBounds(new Rectangle(3, 32, 57, 18));
			d = new Dimension(660, 20);
			txtNomeSocial.setPreferredSize(d);
			txtNomeSocial.setMinimumSize(d);

			labelSexo.setText("Sexo:");

			d = new Dimension(100, 20);
			comboSexo.setPreferredSize(d);
			comboSexo.setMinimumSize(d);
			comboSexo.setMaximumSize(d);
			comboSexo.setSize(d);

			labelGenero.setText("Gênero:");

			d = new Dimension(110, 20);
			comboGenero.setPreferredSize(d);
			comboGenero.setMinimumSize(d);
			comboGenero.setMaximumSize(d);
			comboGenero.setSize(d);

			// For V this item is added here, before jbInit adds any blank entry and then Feminino
			// and Masculino, so it sits at index 0.
			if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
				comboSexo.addItem("Indeterminado");
			}

			labelDataNasc.setText("Nasc.:");
			// The 15-pixel left border separates these labels from the field before them on the
			// clinical header row.
			if (Variaveis.tipoFilialPadrao.equals("C")) {
				labelDataNasc.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
			}

			d = new Dimension(98, 20);
			txtDataNasc.setPreferredSize(d);
			txtDataNasc.setMaximumSize(d);
			txtDataNasc.setMinimumSize(d);

			d = new Dimension(20, 20);
			bBuscaDataNasc.setPreferredSize(d);
			bBuscaDataNasc.setMaximumSize(d);
			bBuscaDataNasc.setMinimumSize(d);
			bBuscaDataNasc.setText("");
			bBuscaDataNasc.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaDataNasc);

			labelIdade.setText("Idade:");
			d = new Dimension(40, 20);
			txtIdade.setPreferredSize(d);
			txtIdade.setMinimumSize(d);
			txtIdade.setMaximumSize(d);

			d = new Dimension(78, 20);
			comboIdade.setPreferredSize(d);
			comboIdade.setMinimumSize(d);
			comboIdade.setMaximumSize(d);

			labelPeso.setText("Peso:");
			d = new Dimension(81, 20);
			txtPeso.setPreferredSize(d);
			txtPeso.setMaximumSize(d);
			txtPeso.setMinimumSize(d);

			labelAltura.setText("Altura:");
			d = new Dimension(100, 20);
			txtAltura.setPreferredSize(d);
			txtAltura.setMaximumSize(d);
			txtAltura.setMinimumSize(d);

			labelCor.setText("Cor:");
			if (Variaveis.tipoFilialPadrao.equals("C")) {
				labelCor.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
			}

			d = new Dimension(118, 20);
			comboCor.setPreferredSize(d);
			comboCor.setMaximumSize(d);
			comboCor.setMinimumSize(d);

			d = new Dimension(20, 20);
			buttonNacionalidade.setPreferredSize(d);
			buttonNacionalidade.setMinimumSize(d);
			buttonNacionalidade.setMaximumSize(d);
			buttonNacionalidade.setVisible(true);

			labelDUM.setText("D.U.M.:");

			d = new Dimension(81, 20);
			txtDUM.setPreferredSize(d);
			txtDUM.setMaximumSize(d);
			txtDUM.setMinimumSize(d);

			d = new Dimension(20, 20);
			bBuscaDUM.setPreferredSize(d);
			bBuscaDUM.setMaximumSize(d);
			bBuscaDUM.setMinimumSize(d);
			bBuscaDUM.setText("");
			bBuscaDUM.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaDUM);

			labelSangue.setText("Sangue:");

			d = new Dimension(110, 20);
			comboSangue.setPreferredSize(d);
			comboSangue.setMinimumSize(d);
			comboSangue.setMaximumSize(d);
			comboSangue.setSize(d);

			labelRH.setText("Fator RH:");
			labelRH.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));

			d = new Dimension(118, 20);
			comboRH.setPreferredSize(d);
			comboRH.setMaximumSize(d);
			comboRH.setMinimumSize(d);
			comboRH.setSize(d);

			labelDU.setText(" DU:");

			d = new Dimension(119, 20);
			comboDU.setPreferredSize(d);
			comboDU.setMinimumSize(d);
			comboDU.setMaximumSize(d);
			comboDU.setSize(d);

			labelObservacao.setText("Obs.:");
			txtObservacao.setText("");
			txtObservacao.setWrapStyleWord(true);
			txtObservacao.setLineWrap(true);
			ScreenUtil.montaSaidaTextArea(txtObservacao);

			txtObsColeta.setText("");

			d = new Dimension(600, 40);
			scrollClinico.setPreferredSize(d);
			scrollClinico.setMinimumSize(d);
			labelClinico.setText("Clínico:");
			txtClinico.setText("");
			txtClinico.setWrapStyleWord(true);
			txtClinico.setLineWrap(true);
			ScreenUtil.montaSaidaTextArea(txtClinico);

			// tamanho da foto conforme o tipo de paciente e a integracao
			if (tipoPaciente.equalsIgnoreCase("V")) {
				// Photo size depends on the type and on whether the filial row is present,
				// matching the header height each layout produces.
				d = new Dimension(168, 204);
				labelFoto.setPreferredSize(d);
			} else if (!ParametrosGerais.getTipoIntegracao().equals("N")) {
				d = new Dimension(158, 187);
				labelFoto.setPreferredSize(d);
			} else {
				d = new Dimension(158, 180);
				labelFoto.setPreferredSize(d);
			}

			labelFoto.setMaximumSize(d);
			labelFoto.setMinimumSize(d);
			labelFoto.setSize(d);
			labelFoto.setHorizontalAlignment(SwingConstants.CENTER);
			labelFoto.setText(
					"<html><div align=center>Clique para <br>adicionar <br>imagem</div></html>");
			labelFoto.setBorder(new TitledBorder(""));
			labelFoto.setToolTipText(
					"<html>Clique sobre o texto/imagem para alterar a imagem <br>ou clique com o botão direito do mouse<br> sobre o texto/imagem para ver um menu de opções</html>");

			// comboPessoa gets fixed sizes, but it is placed only by the A header. For the other
			// types it is still read by salvar and buscaDadosPaciente.
			comboPessoa.setPreferredSize(d = new Dimension(90, 20));
			comboPessoa.setSize(d);
			comboPessoa.setMinimumSize(d);
			comboPessoa.setMaximumSize(d);

			// Filial type A starts on pessoa jurídica. Every other filial type starts on pessoa
			// física and loads the indicação list from the database here.
			if (Variaveis.tipoFilialPadrao.equals("A")) {
				comboPessoa.setSelectedIndex(1);
			} else {
				comboPessoa.setSelectedIndex(0);
				preencheComboIndicacao();
			}

			labelRazaoSocial.setText("Razão Social:");
			labelRazaoSocial.setDisplayedMnemonic('r');
			labelRazaoSocial.setLabelFor(txtRazaoSocial);
			labelRazaoSocial.setBounds(new Rectangle(3, 32, 65, 18));
			txtRazaoSocial.setPreferredSize(d = new Dimension(454, 20));
			txtRazaoSocial.setSize(d);
			txtRazaoSocial.setMinimumSize(d);
			txtRazaoSocial.setMaximumSize(d);

			labelCNPJ.setText("CNPJ:");
			txtCNPJ.setPreferredSize(d = new Dimension(150, 20));
			txtCNPJ.setMaximumSize(d);
			txtCNPJ.setMinimumSize(d);
			txtCNPJ.setSize(d);

			labelIE.setText("IE:");
			txtIE.setPreferredSize(d = new Dimension(145, 20));
			txtIE.setMaximumSize(d);
			txtIE.setMinimumSize(d);
			txtIE.setSize(d);

			labelSIF.setText("   SIF:");
			txtSIF.setPreferredSize(d = new Dimension(140, 20));
			txtSIF.setMaximumSize(d);
			txtSIF.setMinimumSize(d);
			txtSIF.setSize(d);

			// Sizes follow Variaveis.tipoFilialPadrao, not tipoPaciente, so the clinical sizing is
			// applied only when the default filial is of type C.
			if (Variaveis.tipoFilialPadrao.equals("C")) {
				setPreferredClinica();
			} else {
				setPreferredVeterinaria();
			}

			labelEndereco.setText("Endereço:");
			txtEndereco.setPreferredSize(d = new Dimension(200, 20));
			txtEndereco.setSize(d);
			txtEndereco.setMaximumSize(d);
			txtEndereco.setMinimumSize(d);

			comboTipoLogradouro.setPreferredSize(d = new Dimension(105, 19));
			comboTipoLogradouro.setMinimumSize(d);

			labelNumero.setText("Nr.:");

			labelComplemento.setText("Complemento:");
			txtComplemento.setPreferredSize(d = new Dimension(20, 20));
			txtComplemento.setMinimumSize(d);

			labelPontoReferencia.setText("Ponto Referência:");
			txtPontoReferencia.setPreferredSize(d = new Dimension(20, 20));
			txtPontoReferencia.setMinimumSize(d);

			labelProcedencia.setText("Procedência:");
			txtProcedencia.setPreferredSize(d = new Dimension(20, 20));
			txtProcedencia.setMinimumSize(d);

			labelBairro.setText("Bairro:");
			txtCodBairro.setPreferredSize(d = new Dimension(55, 20));
			txtCodBairro.setMinimumSize(d);

			bBuscaBairro.setPreferredSize(d = new Dimension(20, 20));
			bBuscaBairro.setMinimumSize(d);
			bBuscaBairro.setText("");
			bBuscaBairro.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaBairro);

			txtDescBairro.setPreferredSize(d = new Dimension(189, 20));
			txtDescBairro.setMinimumSize(d);
			txtDescBairro.setEditable(false);
			txtDescBairro.setFocusable(false);

			labelCEP.setText("CEP:");
			txtCEP.setPreferredSize(d = new Dimension(96, 20));
			txtCEP.setMinimumSize(d);

			bBuscaCep.setPreferredSize(d = new Dimension(20, 20));
			bBuscaCep.setMinimumSize(d);
			bBuscaCep.setMaximumSize(d);
			bBuscaCep.setText("");
			bBuscaCep.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaCep);

			labelCidade.setText("Cidade:");
			txtCodCidade.setPreferredSize(d = new Dimension(55, 20));
			txtCodCidade.setMaximumSize(d);

			bBuscaCidade.setPreferredSize(d = new Dimension(20, 20));
			bBuscaCidade.setSize(d);
			bBuscaCidade.setMinimumSize(d);
			bBuscaCidade.setMaximumSize(d);
			bBuscaCidade.setText("");
			bBuscaCidade.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaCidade);

			txtDescCidade.setPreferredSize(d = new Dimension(100, 20));
			txtDescCidade.setMinimumSize(d);
			txtDescCidade.setEditable(false);
			txtDescCidade.setFocusable(false);

			labelFone.setText("Fone:");
			txtFone.setPreferredSize(d = new Dimension(145, 20));
			txtFone.setMinimumSize(d);

			labelCelular.setText("Celular:");
			labelCelular.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			txtCelular.setPreferredSize(d = new Dimension(145, 20));
			txtCelular.setMinimumSize(d);

			if (Variaveis.tipoFilialPadrao.equals("C")) {
				labelCelularWhatsApp.setText("WhatsApp:");
				labelCelularWhatsApp.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
				txtCelularWhatsApp.setPreferredSize(d = new Dimension(143, 20));
				txtCelularWhatsApp.setMinimumSize(d);
			}

			labelFax.setText("Fax:");
			txtFax.setPreferredSize(d = new Dimension(145, 20));
			txtFax.setMinimumSize(d);

			labelComercial.setText("Comercial:");
			labelComercial.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
			txtComercial.setPreferredSize(d = new Dimension(145, 20));
			txtComercial.setMinimumSize(d);

			labelContato.setText("Contato:");
			txtContato.setPreferredSize(d = new Dimension(145, 20));
			txtContato.setMinimumSize(d);

			labelFoneContato.setText("Fone:");
			labelFoneContato.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			txtFoneContato.setPreferredSize(d = new Dimension(145, 20));
			txtFoneContato.setMinimumSize(d);

			labelEnderecoCob.setText("Endereço:");
			txtEnderecoCob.setPreferredSize(d = new Dimension(200, 20));
			txtEnderecoCob.setMinimumSize(d);

			labelNumeroCob.setText("Nr.:");

			comboTipoLogradouroCobranca.setPreferredSize(d = new Dimension(105, 19));
			comboTipoLogradouroCobranca.setMinimumSize(d);

			labelComplementoCob.setText("Complemento:");
			txtComplementoCob.setPreferredSize(d = new Dimension(401, 20));
			txtComplementoCob.setMinimumSize(d);

			labelBairroCob.setText("Bairro:");
			txtCodBairroCob.setPreferredSize(d = new Dimension(55, 20));
			txtCodBairroCob.setMinimumSize(d);

			bBuscaBairroCob.setPreferredSize(d = new Dimension(20, 20));
			bBuscaBairroCob.setMinimumSize(d);
			bBuscaBairroCob.setMaximumSize(d);
			bBuscaBairroCob.setText("");
			bBuscaBairroCob.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaBairroCob);

			txtDescBairroCob.setPreferredSize(d = new Dimension(189, 20));
			txtDescBairroCob.setMinimumSize(d);
			txtDescBairroCob.setEditable(false);
			txtDescBairroCob.setFocusable(false);

			labelCEPCob.setText("CEP:");
			txtCEPCob.setPreferredSize(d = new Dimension(80, 20));
			txtCEPCob.setMinimumSize(d);

			bBuscaCepCob.setPreferredSize(d = new Dimension(20, 20));
			bBuscaCepCob.setMinimumSize(d);
			bBuscaCepCob.setMaximumSize(d);
			bBuscaCepCob.setText("");
			bBuscaCepCob.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaCepCob);

			labelCidadeCob.setText("Cidade:");
			txtCodCidadeCob.setPreferredSize(d = new Dimension(55, 20));
			txtCodCidadeCob.setMinimumSize(d);

			bBuscaCidadeCob.setPreferredSize(d = new Dimension(20, 20));
			bBuscaCidadeCob.setMinimumSize(d);
			bBuscaCidadeCob.setMaximumSize(d);
			bBuscaCidadeCob.setText("");
			bBuscaCidadeCob.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaCidadeCob);

			txtDescCidadeCob.setPreferredSize(d = new Dimension(324, 20));
			txtDescCidadeCob.setMinimumSize(d);
			txtDescCidadeCob.setEditable(false);
			txtDescCidadeCob.setFocusable(false);

			labelContatoCob.setText("Contato:");
			txtContatoCob.setPreferredSize(d = new Dimension(20, 20));
			txtContatoCob.setMinimumSize(d);

			labelFoneContatoCob.setText("Fone:");
			txtFoneContatoCob.setPreferredSize(d = new Dimension(100, 20));
			txtFoneContatoCob.setMinimumSize(d);

			labelConvenio.setText("Convênio:");
			txtCodConvenio.setPreferredSize(d = new Dimension(55, 20));
			txtCodConvenio.setMinimumSize(d);

			bBuscaConvenio.setPreferredSize(d = new Dimension(20, 20));
			bBuscaConvenio.setMinimumSize(d);
			bBuscaConvenio.setMaximumSize(d);
			bBuscaConvenio.setText("");
			bBuscaConvenio.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaConvenio);

			lblDescConvenio.setPreferredSize(d = new Dimension(352, 20));
			lblDescConvenio.setSize(d);
			lblDescConvenio.setMinimumSize(d);
			lblDescConvenio.setMaximumSize(d);
			lblDescConvenio.setBorder(BorderFactory.createTitledBorder(""));

			labelMatricula.setText("Matrícula:");
			txtMatricula.setPreferredSize(d = new Dimension(253, 20));
			txtMatricula.setMinimumSize(d);
			// COMMIT keeps text the mask rejects instead of reverting it on focus loss, so
			// validaCampos can then report the mismatch.
			txtMatricula.setFocusLostBehavior(JFormattedTextField.COMMIT);

			textDataValidade.setPreferredSize(new Dimension(103, 20));
			buttonBuscaValidade.setPreferredSize(d = new Dimension(20, 20));
			buttonBuscaValidade.setMaximumSize(d);
			buttonBuscaValidade.setMinimumSize(d);

			textNomePlanoConvenio.setPreferredSize(new Dimension(253, 20));

			txtCartaoSus.setPreferredSize(new Dimension(130, 20));

			txtProntuario.setPreferredSize(new Dimension(185, 20));

			labelTitular.setText("Titular:");
			txtTitular.setPreferredSize(d = new Dimension(429, 20));
			txtTitular.setMinimumSize(d);

			labelMedico.setText("Médico:");
			comboConselho.setPreferredSize(d = new Dimension(75, 20));
			comboConselho.setSize(d);
			comboConselho.setMinimumSize(d);
			comboConselho.setMaximumSize(d);


			txtCodMedico.setPreferredSize(d = new Dimension(54, 20));
			txtCodMedico.setSize(d);
			txtCodMedico.setMinimumSize(d);
			txtCodMedico.setMaximumSize(d);

			bBuscaMedico.setPreferredSize(d = new Dimension(20, 20));
			bBuscaMedico.setSize(d);
			bBuscaMedico.setMinimumSize(d);
			bBuscaMedico.setMaximumSize(d);
			bBuscaMedico.setText("");
			bBuscaMedico.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaMedico);

			comboMedico.setPreferredSize(d = new Dimension(56, 20));
			comboMedico.setSize(d);
			comboMedico.setMinimumSize(d);
			comboMedico.setMaximumSize(d);

			txtDescMedico.setPreferredSize(d = new Dimension(222, 20));
			txtDescMedico.setSize(d);
			txtDescMedico.setMinimumSize(d);
			txtDescMedico.setMaximumSize(d);
			txtDescMedico.setFocusable(false);
			txtDescMedico.setEditable(false);

			// The médico UF combo starts on the configured default UF; limparCampos restores it
			// the same way.
			if (!Funcoes.textoVazio(ParametrosGerais.getUfDefault())) {
				comboMedico.setSelectedItem(ParametrosGerais.getUfDefault());
			}

			labelMedicamento.setText("Medicamento:");
			txtCodMedicamento.setPreferredSize(d = new Dimension(77, 20));
			txtCodMedicamento.setSize(d);
			txtCodMedicamento.setMinimumSize(d);
			txtCodMedicamento.setMaximumSize(d);

			bBuscaMedicamento.setPreferredSize(d = new Dimension(20, 20));
			bBuscaMedicamento.setSize(d);
			bBuscaMedicamento.setMinimumSize(d);
			bBuscaMedicamento.setMaximumSize(d);
			bBuscaMedicamento.setText("");
			bBuscaMedicamento.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaMedicamento);

			txtDescMedicamento.setPreferredSize(d = new Dimension(300, 20));
			txtDescMedicamento.setSize(d);
			txtDescMedicamento.setMinimumSize(d);
			txtDescMedicamento.setMaximumSize(d);
			txtDescMedicamento.setFocusable(false);
			txtDescMedicamento.setEditable(false);

			txtDosagem.setPreferredSize(d = new Dimension(60, 20));
			txtDosagem.setSize(d);
			txtDosagem.setMinimumSize(d);
			txtDosagem.setMaximumSize(d);

			bOKMedicamento.setPreferredSize(d = new Dimension(40, 20));
			bOKMedicamento.setSize(d);
			bOKMedicamento.setMinimumSize(d);
			bOKMedicamento.setMaximumSize(d);
			bOKMedicamento.setText("OK");
			bOKMedicamento.setMargin(new Insets(0, 1, 0, 1));

			modeloMed.setColumnSize(new int[] { 70, 0, 100 }, tableMedicamento);

			modeloContatosOLD.setColumnSize(new int[] { 40, 0, 90, 90, 90, 90, 20 }, tableContatosOLD);

			labelProprietario.setText("Proprietário:");
			labelProprietario.setDisplayedMnemonic('p');
			labelProprietario.setLabelFor(txtProprietario);
			txtProprietario.setPreferredSize(d = new Dimension(454, 20));
			txtProprietario.setSize(d);
			txtProprietario.setMinimumSize(d);
			txtProprietario.setMaximumSize(d);

			labelPelagem.setText("Pelagem:");
			txtPelagem.setPreferredSize(d = new Dimension(109, 20));
			txtPelagem.setSize(d);
			txtPelagem.setMinimumSize(d);
			txtPelagem.setMaximumSize(d);

			labelEspecie.setText("Especie:");

			txtCodEspecie.setPreferredSize(d = new Dimension(60, 20));
			txtCodEspecie.setSize(d);
			txtCodEspecie.setMaximumSize(d);
			txtCodEspecie.setMinimumSize(d);

			bBuscaEspecie.setPreferredSize(d = new Dimension(20, 20));
			bBuscaEspecie.setSize(d);
			bBuscaEspecie.setMinimumSize(d);
			bBuscaEspecie.setMaximumSize(d);
			bBuscaEspecie.setText("");
			bBuscaEspecie.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaEspecie);

			txtDescEspecie.setPreferredSize(d = new Dimension(175, 20));
			txtDescEspecie.setSize(d);
			txtDescEspecie.setMinimumSize(d);
			txtDescEspecie.setMaximumSize(d);
			txtDescEspecie.setEditable(false);
			txtDescEspecie.setFocusable(false);

			labelRaca.setText("Raça:");
			txtCodRaca.setPreferredSize(d = new Dimension(55, 20));
			txtCodRaca.setSize(d);
			txtCodRaca.setMaximumSize(d);
			txtCodRaca.setMinimumSize(d);

			bBuscaRaca.setPreferredSize(d = new Dimension(20, 20));
			bBuscaRaca.setSize(d);
			bBuscaRaca.setMinimumSize(d);
			bBuscaRaca.setMaximumSize(d);
			bBuscaRaca.setText("");
			bBuscaRaca.setFocusable(false);
			Funcoes.imagemPesquisa(bBuscaRaca);

			txtDescRaca.setPreferredSize(d = new Dimension(130, 20));
			txtDescRaca.setSize(d);
			txtDescRaca.setMinimumSize(d);
			txtDescRaca.setMaximumSize(d);
			txtDescRaca.setEditable(false);
			txtDescRaca.setFocusable(false);

			menuFoto.add(menuAlteraFoto);
			menuFoto.add(menuRemoveFoto);

			// Phone fields get the configured phone mask, CPF fields the CPF pattern and txtCNPJ
			// the CNPJ pattern. The comboPessoa listener for A may later swap txtCNPJ to the CPF
			// pattern.
			ComponenteUtils.novaMascaraTelefone(ParametrosGerais.getMascaraFone(), txtFone, txtFax, txtFoneContato,
					txtComercial, txtCelular, txtCelularWhatsApp, txtFoneContatoCob);
			ComponenteUtils.novaMascaraCPF("###.###.###-##",
					new TTextFieldCPF[] { txtCPF, txtCPFResponsavel, textCpfPagador });
			ComponenteUtils.novaMascaraCPF("##.###.###/####-##", new TTextFieldCPF[] { txtCNPJ });

			// Each type builds its own header and tabs. Tab positions matter because focus
			// listeners in jbInit and validaCartaoSUS select tabs by index.
			if (tipoPaciente.equalsIgnoreCase("C")) {
				this.configPanelSuperiorClinico();// inicia o panel superior
				tabbedSouth.addTab("Adicionais", panelAdicional = getPanelAdicional());
				tabbedSouth.addTab("Endereço", getPanelEndereco());
				// For C the convênio panel is stored in panelAdicionalAlimento so controlaCampos
				// and limparCampos reach it. For V the same panel is added without being stored.
				tabbedSouth.addTab("Convênio/Médico", panelAdicionalAlimento = getPanelConvenio());
				tabbedSouth.addTab("Medicamento", getPanelMedicamento());
				tabbedSouth.addTab("Obs. Coleta", getPainelObsColeta());
				tabbedSouth.addTab("Históricos", getPanelHistorico());

				tabbedSouth.setMnemonicAt(0, KeyEvent.VK_D);
				tabbedSouth.setMnemonicAt(1, KeyEvent.VK_O);
				tabbedSouth.setMnemonicAt(2, KeyEvent.VK_N);
				tabbedSouth.setMnemonicAt(3, KeyEvent.VK_I);
				tabbedSouth.setMnemonicAt(4, KeyEvent.VK_T);
				tabbedSouth.setMnemonicAt(5, KeyEvent.VK_X);

			} else if (tipoPaciente.equalsIgnoreCase("V")) {
				// V uses a narrower web-password button than setPreferredVeterinaria might have
				// left, because it shares a grid row with buttonCarteira.
				buttonSenhaWeb.setPreferredSize(d = new Dimension(95, 20));
				buttonSenhaWeb.setSize(d);
				buttonSenhaWeb.setMinimumSize(d);
				buttonSenhaWeb.setMaximumSize(d);

				this.configPanelSuperiorVeterinario();// inicia o panel
				tabbedSouth.addTab("Adicionais", panelAdicional = getPanelAdicionalVeterinaria());
				tabbedSouth.addTab("Endereço", getPanelEndereco());
				tabbedSouth.addTab("Convênio/Médico", getPanelConvenio());
				tabbedSouth.addTab("Medicamento", getPanelMedicamento());
				tabbedSouth.addTab("Históricos", getPanelHistorico());

				tabbedSouth.setMnemonicAt(0, KeyEvent.VK_D);
				tabbedSouth.setMnemonicAt(1, KeyEvent.VK_O);
				tabbedSouth.setMnemonicAt(2, KeyEvent.VK_N);
				tabbedSouth.setMnemonicAt(3, KeyEvent.VK_I);
				tabbedSouth.setMnemonicAt(4, KeyEvent.VK_X);

			} else if (tipoPaciente.equalsIgnoreCase("A")) {
				// For companies the name field holds the trade name, so the label and its mnemonic
				// change.
				labelNome.setText("Fantasia:");
				labelNome.setDisplayedMnemonic('f');

				d = new Dimension(462, 31);
				scrollObs.setPreferredSize(d);
				scrollObs.setMaximumSize(d);
				scrollObs.setMinimumSize(d);
				scrollObs.setSize(d);

				this.configPanelSuperiorAlimento();
				tabbedSouth.addTab("Contatos", getPanelContatosAlimento());
				tabbedSouth.addTab("Endereços", getPanelEnderecoAlimentos());
				tabbedSouth.addTab("Adicional", panelAdicionalAlimento = getPanelAdicionalAlimentos());
				tabbedSouth.addTab("Coletadores", getPanelColetadorAlimentos());
				tabbedSouth.addTab("Apoio", getPanelApoio());
				tabbedSouth.addTab("Contatos anteriores", getPanelContantesAnteriores());

				// The A layout sets mnemonics only on tabs 1, 2 and 4, so Contatos, Coletadores
				// and Contatos anteriores have none.
				tabbedSouth.setMnemonicAt(1, KeyEvent.VK_D);
				tabbedSouth.setMnemonicAt(2, KeyEvent.VK_O);
				tabbedSouth.setMnemonicAt(4, KeyEvent.VK_X);
			}

			// painelCentral comes from FrmCadPadrao. The header goes north and the tabs fill the
			// rest.
			painelCentral.setBorder(ScreenUtil.criarBordaVazia());
			painelCentral.setLayout(new BorderLayout());
			painelCentral.add(panelSuperior, BorderLayout.NORTH);
			painelCentral.add(tabbedSouth, BorderLayout.CENTER);

			// Sets the D.U.M. fields from the initial sex before controlaCampos applies the status
			// rules.
			habilitaDUM();

			// primeiro controla os campos
			// atualiza a tela
			controlaCampos();
			// The filial field is still empty here, so getCodigoFilial returns
			// Variaveis.filialPadrao and that becomes the initial filial.
			textFilial.setText(getCodigoFilial());
		}
	}

	
	private Component getPanelContantesAnteriores() {
		return new JPanel();
	}

	/**
	 * Status 3 is the edit state that editar and buscaDadosPaciente set.
	 */
	private boolean isStatusUpdate(){
		return getStatus() == 3;
	}

	/**
	 * Focus is moving to a button when the opposite component is a JButton.
	 */
	private boolean isTipoButton(FocusEvent e) {
	    return e.getOppositeComponent() instanceof JButton;
	}

	/**
	 * Sizes for the clinical Adicionais tab, applied when the default filial type is C. The
	 * web-password button shows only with ACESSO_SENHA_WEB.
	 */
	private void setPreferredClinica() {
		Dimension d;
		
		comboCivil.setPreferredSize(d = new Dimension(150,20));
    	comboCivil.setMinimumSize(d);
    	
    	txtNrFilhos.setPreferredSize(d = new Dimension(30,20));
    	txtNrFilhos.setMinimumSize(d);
    	
    	txtPassaporte.setPreferredSize(d = new Dimension(80,20));
    	txtPassaporte.setMinimumSize(d);
    	
		txtProfissao.setPreferredSize(d = new Dimension(170,20));
		txtProfissao.setMinimumSize(d);
	
		checkVIP.setMnemonic('V');
		
		comboFumante.setPreferredSize(d = new Dimension(150,20));
		comboFumante.setMinimumSize(d);

		comboDiabetico.setPreferredSize(d = new Dimension(150,20));
		comboDiabetico.setMinimumSize(d);

		txtEmail.setPreferredSize(d = new Dimension(345,20));
		txtEmail.setMinimumSize(d);
		
		txtCPF.setPreferredSize(d = new Dimension(80,20));
    	txtCPF.setMinimumSize(d);    	

    	txtRG.setPreferredSize(d = new Dimension(60,20));
    	txtRG.setMinimumSize(d);
    	
    	txtMae.setPreferredSize(d = new Dimension(80,20));
    	txtMae.setMinimumSize(d);
    	
    	txtCPFResponsavel.setPreferredSize(d = new Dimension(80,20));
    	txtCPFResponsavel.setMinimumSize(d);

    	textCpfPagador.setPreferredSize(d = new Dimension(80,20));
    	textCpfPagador.setMinimumSize(d);
    	
    	txtCodEmpresa.setPreferredSize(d = new Dimension(40,20));
    	txtCodEmpresa.setMaximumSize(d);
    	
    	bBuscaEmpresa.setPreferredSize(d = new Dimension(20,20));
    	bBuscaEmpresa.setMinimumSize(d);
    	bBuscaEmpresa.setMaximumSize(d);

    	bBuscaEmpresa.setText("");
    	bBuscaEmpresa.setFocusable(false);
    	Funcoes.imagemPesquisa(bBuscaEmpresa);
    	
    	txtDescEmpresa.setPreferredSize(d = new Dimension(80,20));
    	txtDescEmpresa.setMinimumSize(d);
    	txtDescEmpresa.setEditable(false);
    	txtDescEmpresa.setFocusable(false);
    	
		comboIndicacao.setPreferredSize(d = new Dimension(80,20));
		comboIndicacao.setMinimumSize(d);
		
		checkRGNaoInformado.setSelected(false);
		checkRGNaoInformado.setMnemonic('R');
		
		checkCarteira.setSelected(false);
		checkCarteira.setMnemonic('a');
		checkCarteira.setToolTipText("<html>Marca para avisar que precisa imprimir a carteirinha</html>");
		
		// Mala-direta starts from the general parameter; novo resets it the same way for each new
		// record.
		checkMalaDireta.setSelected(ParametrosGerais.getMalaDireta());
		checkMalaDireta.setMnemonic('l');
    	
		buttonCarteira.setFocusable(false);
		
		buttonSenhaWeb.setPreferredSize(d = new Dimension(150,20));
		buttonSenhaWeb.setMinimumSize(d);
		buttonSenhaWeb.setMnemonic('W');
		buttonSenhaWeb.setFocusable(false);
		buttonSenhaWeb.setVisible(Acesso.getAcesso(ACESSO_SENHA_WEB));
	}

	/**
	 * Sizes for every filial type other than C, with fixed minimum, maximum and preferred sizes so
	 * the V grid lines up.
	 */
	private void setPreferredVeterinaria() {
		Dimension d;
		comboCivil.setPreferredSize(d = new Dimension(181,20));
    	comboCivil.setSize(d);
    	comboCivil.setMinimumSize(d);
    	comboCivil.setMaximumSize(d);
    	
    	txtNrFilhos.setPreferredSize(d = new Dimension(30,20));
    	txtNrFilhos.setSize(d);
    	txtNrFilhos.setMinimumSize(d);
    	txtNrFilhos.setMaximumSize(d);
    	
    	txtProfissao.setPreferredSize(d = new Dimension(182,20));
    	txtProfissao.setSize(d);
    	txtProfissao.setMinimumSize(d);
    	txtProfissao.setMaximumSize(d);
		
		checkVIP.setPreferredSize(d = new Dimension(50,20));
		checkVIP.setSize(d);
		checkVIP.setMaximumSize(d);
		checkVIP.setMinimumSize(d);	
		checkVIP.setMnemonic('V');
		
		labelFumante.setPreferredSize(d = new Dimension(60,20));
   		labelFumante.setSize(d);
    	labelFumante.setMinimumSize(d);
    	labelFumante.setMaximumSize(d);
    	
		comboFumante.setPreferredSize(d = new Dimension(182,20));
		comboFumante.setSize(d);
		comboFumante.setMinimumSize(d);
		comboFumante.setMaximumSize(d);

		labelDiabetico.setPreferredSize(d = new Dimension(63,20));
   		labelDiabetico.setSize(d);
    	labelDiabetico.setMinimumSize(d);
    	labelDiabetico.setMaximumSize(d);

		comboDiabetico.setPreferredSize(d = new Dimension(160,20));
		comboDiabetico.setSize(d);
		comboDiabetico.setMinimumSize(d);
		comboDiabetico.setMaximumSize(d);
	
		labelEmail.setPreferredSize(d = new Dimension(60,20));
   		labelEmail.setSize(d);
    	labelEmail.setMinimumSize(d);
    	labelEmail.setMaximumSize(d);
    	
		txtEmail.setPreferredSize(d = new Dimension(412,20));
		txtEmail.setSize(d);
		txtEmail.setMinimumSize(d);
		txtEmail.setMaximumSize(d);
		
		checkEmail.setPreferredSize(d = new Dimension(120,20));
		checkEmail.setSize(d);
		checkEmail.setMinimumSize(d);
		checkEmail.setMaximumSize(d);
		
		txtCPF.setPreferredSize(d = new Dimension(182,20));
    	txtCPF.setSize(d);
    	txtCPF.setMinimumSize(d);
    	txtCPF.setMaximumSize(d);    	

    	txtRG.setPreferredSize(d = new Dimension(155,20));
    	txtRG.setSize(d);
    	txtRG.setMinimumSize(d);
    	txtRG.setMaximumSize(d);
    	
    	txtPai.setPreferredSize(d = new Dimension(421,20));
    	txtPai.setSize(d);
    	txtPai.setMinimumSize(d);
    	txtPai.setMaximumSize(d);
    	
    	txtMae.setPreferredSize(d = new Dimension(421,20));
    	txtMae.setSize(d);
    	txtMae.setMinimumSize(d);
    	txtMae.setMaximumSize(d);
    	
		checkCarteira.setPreferredSize(d = new Dimension(130,20));
		checkCarteira.setSize(d);
		checkCarteira.setMaximumSize(d);
		checkCarteira.setMinimumSize(d);
		
		checkCarteira.setSelected(false);
		checkCarteira.setMnemonic('a');
		checkCarteira.setToolTipText("<html>Marca para avisar que precisa imprimir a carteirinha</html>");
		
		labelCarteira.setPreferredSize(d = new Dimension(182,20));
		labelCarteira.setSize(d);
		labelCarteira.setMaximumSize(d);
		labelCarteira.setMinimumSize(d);
		
		checkMalaDireta.setPreferredSize(d = new Dimension(130,20));
    	checkMalaDireta.setSize(d);
		checkMalaDireta.setMaximumSize(d);
		checkMalaDireta.setMinimumSize(d);
		
		checkMalaDireta.setSelected(ParametrosGerais.getMalaDireta());
		checkMalaDireta.setMnemonic('l');
    	
		buttonCarteira.setFocusable(false);
		
		buttonSenhaWeb.setPreferredSize(d = new Dimension(95,20));
		buttonSenhaWeb.setSize(d);
		buttonSenhaWeb.setMinimumSize(d);
		buttonSenhaWeb.setMaximumSize(d);
		buttonSenhaWeb.setMnemonic('W');
		buttonSenhaWeb.setFocusable(false);
		buttonSenhaWeb.setVisible(Acesso.getAcesso(ACESSO_SENHA_WEB));
		
	}

	/**
	 * Reads the Boolean just edited in the Resp. column. A contact added in this session keeps
	 * only its inserir flag; a loaded one is flagged alterar so salvar issues an UPDATE.
	 */
	private void modificarResponsavelContato(ContatoAlimento contato, int linha) {
		contato.setResponsavel((Boolean) modeloContatos.getValueAt(linha, 3));
		if (!contato.isInserir() && !contato.isAlterar())
			contato.setAlterar(true);
	}

	/**
	 * Builds the clinical header on a GridBag grid, row by row, with the photo in the last column
	 * spanning the rows. When the filial row is present everything moves down one row, so the
	 * spans of the filler and the photo grow by one.
	 */
	private void configPanelSuperiorClinico() {
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		
		// ioriginal keeps the constraint's starting insets, i spaces fields one pixel apart, and
		// iRight drops the right gap.
		Insets ioriginal = c.insets;
		Insets i = new Insets(0,1,0,1);
        Insets iRight = new Insets(0,1,0,0);
        c.insets = i;
        
        c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		//Campo de filial apenas quando ha integracao
		if (!ParametrosGerais.getTipoIntegracao().equals("N")) {
			// The filial label, field and button take columns 0 to 2 of their own row before the
			// code row.
			c.fill = GridBagConstraints.HORIZONTAL;
			panelSuperior.add(labelFilial,c);
			c.gridx++;
			panelSuperior.add(textFilial,c);
			c.gridx++;
			panelSuperior.add(buttonFilial,c);
			
			c.gridy++;
			c.gridx = 0;
		}
		panelSuperior.add(labelCodigo,c);		
		c.gridx++;
		panelSuperior.add(txtCodigo,c);
		
		// Skipping two columns after the code field lets the date panel line up with the wider
		// fields of the rows below.
		c.gridx += 3;
		c.gridwidth = 6;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelSuperior.add(panelDataHora,c);
		
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		
		panelSuperior.add(labelNome,c);
		c.gridx++;
		c.gridwidth = 10;
		panelSuperior.add(txtNome,c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		
		panelSuperior.add(labelNomeSocial,c);
		c.gridx++;
		c.gridwidth = 10;
		panelSuperior.add(txtNomeSocial,c);
	
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		c.gridx = 0;
		panelSuperior.add(labelSexo,c);
		c.gridx++;
		c.gridwidth = 2;
		panelSuperior.add(comboSexo,c);
		
		c.gridx += 2;
		c.gridwidth = 1;
		panelSuperior.add(labelGenero,c);
		c.gridx++;
		
		c.insets = iRight;
		panelSuperior.add(comboGenero,c);
		
		
		c.gridx ++;
		c.gridwidth = 1;
		panelSuperior.add(labelDataNasc,c);
		c.gridx++;
		
		JPanel panelDataNasc = new JPanel(new GridBagLayout());
				
		panelDataNasc.add(txtDataNasc);
		panelDataNasc.add(bBuscaDataNasc);

		panelSuperior.add(panelDataNasc,c);
		c.gridx += 2;
		// Label, age field and unit combo share one grid cell. The left insets of 10, 47 and 88
		// pixels place them side by side, so widening one of them means retuning these offsets.
		c.insets = new Insets(0, 10, 0, 0);
		panelSuperior.add(labelIdade,c);
		
		c.insets = new Insets(0, 47, 0, 0);
		panelSuperior.add(txtIdade,c);
		
		c.insets = new Insets(0, 88, 0, 0);
		panelSuperior.add(comboIdade,c);
		
		c.insets = new Insets(0, 1, 0, 0);
		c.gridwidth = 1;
		
		c.gridy++;
		c.gridx = 0;
		panelSuperior.add(labelPeso,c);
		c.gridx++;
		c.gridwidth = 1;		
		// The weight field and its "kg" unit go into an inner panel so they stay together in one
		// cell; height and "m" below do the same.
		JPanel pFlow = new JPanel(new GridBagLayout());
		pFlow.add(txtPeso);
		pFlow.add(new JLabel("kg"));
		panelSuperior.add(pFlow,c);
		c.gridx += 2;
		c.gridwidth = 1;
		panelSuperior.add(labelAltura,c);
		c.gridx++;
		c.gridwidth = 2;
		
		pFlow = new JPanel(new GridBagLayout());
		pFlow.add(txtAltura);
		pFlow.add(new JLabel("m"));
		panelSuperior.add(pFlow,c);
		
		c.gridx++;
		c.gridwidth = 1;
		panelSuperior.add(labelCor,c);
		c.gridx++;
		c.gridwidth = 3;
		panelSuperior.add(comboCor,c);		
		c.gridx++;
		c.gridwidth = 1;
		buttonNacionalidade.setToolTipText("Nacionalidade / Etnia indígena");
		panelSuperior.add(buttonNacionalidade,c);	
		
		c.insets = new Insets(0,0,0,0);
		c.gridwidth = 1;
		c.gridy++;
		c.gridx = 0;
		panelSuperior.add(labelDUM,c);
		c.gridx++;
		c.insets = new Insets(0,1,0,0);
		JPanel panelDUM = new JPanel(new GridBagLayout());
				
		panelDUM.add(txtDUM);
		panelDUM.add(bBuscaDUM);
		
		panelSuperior.add(panelDUM,c);
		
		c.insets = new Insets(0,0,0,0);
		c.insets = i;
		c.gridx += 2;
		panelSuperior.add(labelSangue,c);
		c.gridx++;
		c.gridwidth = 2;
		panelSuperior.add(comboSangue,c);
		c.gridx++;
		c.gridwidth = 1;
		panelSuperior.add(labelRH,c);
		c.gridx++;
		panelSuperior.add(comboRH,c);
		c.gridx += 2;
		
		// Same single-cell technique for DU: the label and combo are shifted by insets of 22 and
		// 48 pixels.
		c.insets = new Insets(0, 22, 0, 0);
		panelSuperior.add(labelDU,c);
		
		c.insets = new Insets(0, 48, 0, 0);
		panelSuperior.add(comboDU,c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.insets = new Insets(0, 1, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		panelSuperior.add(labelObservacao,c);
		c.gridx++;
		c.gridwidth = 9;		
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0;
		c.weighty = 1;
		panelSuperior.add(scrollObs,c);
		
		c.gridy++;
		c.gridx = 0;		
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		panelSuperior.add(labelClinico,c);
		c.gridx++;
		c.gridwidth = 9;		
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0;
		c.weighty = 1;
		panelSuperior.add(scrollClinico,c);
		
		
		//Painel vazio ocupa o resto da tela
		c.gridwidth = 1;
		// The filler in column 10 takes all spare width and height so the fields stay at the top
		// left. It spans 8 rows, or 9 with the filial row.
		c.gridheight = ParametrosGerais.getTipoIntegracao().equals("N")?8:9;
		c.gridy = 0;
		c.gridx = 10;		
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		panelSuperior.add(new JPanel(), c);
		
		
		c.gridwidth = 1;
		// The photo sits in the column after the filler and spans one row fewer than it, starting
		// at the top.
		c.gridheight = ParametrosGerais.getTipoIntegracao().equals("N")?7:8;
		c.gridy = 0;
		c.gridx ++;		
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		panelSuperior.add(labelFoto,c);		
	}

	
    // *******************************************************************
    // Metodos de configuracoes
    // *******************************************************************

    private void configPanelSuperiorVeterinario() {
    	// Builds the animal header: proprietário, name, sex and birth, weight and height, color
    	// and pelagem, espécie and raça, then both observation areas, with a filler and the photo
    	// at the right.
    	GridBagConstraints c = new GridBagConstraints();
    	c.anchor = GridBagConstraints.WEST;
    	Insets i = new Insets(0,1,0,1);
    	Insets iLeft = new Insets(0,1,0,1);
    	Insets iRight = new Insets(0,1,0,1);
    	c.insets = i;
		c.fill = GridBagConstraints.HORIZONTAL;
		// col is the jump from the code field to the date panel. Without a filial row: label at 0,
		// field at 1, plus 7 gives column 8. With it: filial items at 0 to 2, gridx goes to 5,
		// code at 5 and 6, plus 2 again gives 8.
		int col = 7;
		
		c.gridx = 0; c.gridy = 0;
		if (!ParametrosGerais.getTipoIntegracao().equals("N")) {
			panelSuperior.add(labelFilial, c);
			c.gridx++; c.gridwidth = 1;
			panelSuperior.add(textFilial, c);
			c.gridx++; c.gridwidth = 1;
			panelSuperior.add(buttonFilial, c);
			c.gridx++;
			// With integration, the code shares row 0 with the filial items.
			col = 2; // Para o quadro de data hora alinhar com o quadro do Propietario e Nome
			c.gridx += 2;
		}
		panelSuperior.add(labelCodigo,c);
		c.gridx++;c.gridwidth = 2;
		panelSuperior.add(txtCodigo,c);
		
		c.gridx += col; c.gridwidth = 6;
		panelSuperior.add(panelDataHora,c);
		c.gridy++; c.gridx = 0; c.gridwidth = 1;
		panelSuperior.add(labelProprietario,c);
		c.gridx++; c.gridwidth = 13;
		panelSuperior.add(txtProprietario,c);
		c.gridy++;c.gridx = 0;c.gridwidth = 1;
		panelSuperior.add(labelNome,c);
		c.gridx++;c.gridwidth = 13;
		panelSuperior.add(txtNome,c);
		c.gridwidth = 1;c.fill = GridBagConstraints.NONE;
		c.gridy++;c.gridx = 0;
	    panelSuperior.add(labelSexo,c);
		c.gridx++;c.gridwidth = 4;
	    panelSuperior.add(comboSexo,c);
	    c.gridx += 4;c.gridwidth = 1;
	    labelDataNasc.setBorder(bordaEspaco);
		panelSuperior.add(labelDataNasc,c);
		c.gridx++;c.insets = iRight;c.gridwidth = 2;
		panelSuperior.add(txtDataNasc,c);
		c.gridx+=2;c.insets = iLeft;c.gridwidth = 1;
		panelSuperior.add(bBuscaDataNasc,c);
		c.gridx++;c.insets = i;
		panelSuperior.add(labelIdade,c);
	    c.gridx++;c.gridwidth = 3;
		panelSuperior.add(txtIdade,c);
	    c.gridx+=3;c.gridwidth = 1;
		panelSuperior.add(comboIdade,c);
		c.gridwidth = 1;c.gridy++;c.gridx = 0;
		panelSuperior.add(labelPeso,c);
		c.gridx++;c.gridwidth = 4;
		panelSuperior.add(ComponenteFactory.novoJPanelFlowLayout(0,0,0,new Component[] {txtPeso,new JLabel(" kg")}),c);
	    c.gridx+=4;c.gridwidth = 1;
	    labelAltura.setBorder(bordaEspaco);
		panelSuperior.add(labelAltura,c);
		c.gridx++;c.gridwidth = 3;
		JPanel pFlow = new JPanel(new GridBagLayout());
		// O txtAltura deve ficar junto com o label " m"
		pFlow.add(txtAltura);
		pFlow.add(new JLabel(" m"));
		panelSuperior.add(pFlow , c);
		c.gridy++;c.gridx = 0;c.gridwidth = 1;
		panelSuperior.add(labelCor,c);
		c.gridx++;c.gridwidth = 4;
		panelSuperior.add(comboCor,c);
	    c.gridx+=4;c.gridwidth = 1;
	    labelPelagem.setBorder(bordaEspaco);
		panelSuperior.add(labelPelagem,c);
		c.gridx++;c.gridwidth = 3;
		panelSuperior.add(txtPelagem,c);
		c.gridy++;c.gridx = 0;c.gridwidth = 1;
		panelSuperior.add(labelEspecie,c);
		c.gridx++;c.insets = iRight;
		panelSuperior.add(txtCodEspecie,c);
		c.gridx++;c.insets = iLeft;
		panelSuperior.add(bBuscaEspecie,c);
		c.gridx++;c.insets = i;c.gridwidth = 5;
		panelSuperior.add(txtDescEspecie,c);
		c.gridx+=5;c.gridwidth = 1;
		panelSuperior.add(labelRaca,c);
		c.gridx++;c.insets = iRight;c.gridwidth = 2;
		panelSuperior.add(txtCodRaca,c);
		c.gridx+=2;c.insets = iLeft;c.gridwidth = 1;
		panelSuperior.add(bBuscaRaca,c);
		c.gridx++;c.insets = i;c.gridwidth = 2;c.fill = GridBagConstraints.HORIZONTAL;
		panelSuperior.add(txtDescRaca,c);
		c.fill = GridBagConstraints.HORIZONTAL;c.gridwidth = 1;
		c.gridy++;c.gridx = 0;
		panelSuperior.add(labelObservacao,c);
		c.gridx++;c.gridwidth = 13;
		panelSuperior.add(scrollObs,c);
		c.gridwidth = 1;
		c.gridy++;c.gridx = 0;
		panelSuperior.add(labelClinico,c);
		c.gridx++;c.gridwidth = 13;
		panelSuperior.add(scrollClinico,c);
		c.gridwidth = 1;
		// The filler is in column 14, after the 13-column-wide fields. It spans 9 rows and takes
		// all spare space; the photo goes in column 15.
		c.gridheight = 9;c.gridy = 0;c.gridx = 14;c.fill = GridBagConstraints.BOTH;c.weightx = 1;c.weighty = 1;
		panelSuperior.add(new JPanel(),c); // Espaco em branco
		c.gridwidth = 1;c.gridy = 0;c.gridx++;c.fill = GridBagConstraints.NONE;c.weightx = 0;c.weighty = 0;
		panelSuperior.add(labelFoto,c);
    }


    /**
     * Builds the company header: code with person type and date panel, trade name, razão social,
     * document fields, e-mail, phones with web-password and SMS options, and observations with two
     * more send options.
     */
    private void configPanelSuperiorAlimento() {
    	GridBagConstraints c = new GridBagConstraints();
    	c.anchor = GridBagConstraints.WEST;
    	Insets i = new Insets(0,1,0,1);
    	c.insets = i;
		c.fill = GridBagConstraints.HORIZONTAL;
	    		
		c.gridx = 0; c.gridy = 0;
		if (!ParametrosGerais.getTipoIntegracao().equals("N")) {
			panelSuperior.add(labelFilial, c);
			c.gridx++;
			panelSuperior.add(textFilial, c);
			c.gridx++;
			panelSuperior.add(buttonFilial, c);
		
			c.gridy++;
			c.gridx = 0;
		}
		panelSuperior.add(labelCodigo, c);
		c.gridx++;
		panelSuperior.add(txtCodigo, c);
		
		c.gridx++;
		c.gridwidth = 8;
		c.anchor = GridBagConstraints.EAST;
		// The inner BorderLayout panel holds the person-type selector on the left and the date
		// panel on the right, stretched across 8 columns.
		JPanel panelTmp = new JPanel(new BorderLayout());
		panelTmp.setPreferredSize(new Dimension(10,20));
		panelTmp.setMinimumSize(new Dimension(10,20));
		panelSuperior.add(panelTmp, c);

		panelDataHora.setPreferredSize(new Dimension(240,20));
		panelTmp.add(ComponenteFactory.novoJPanelFlowLayout(0,2,0, new Component[] {labelPessoa,comboPessoa}));
		panelTmp.add(panelDataHora, BorderLayout.EAST);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		panelSuperior.add(labelNome, c);
		c.gridx++;
		c.gridwidth = 9;
		panelSuperior.add(txtNome, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelSuperior.add(labelRazaoSocial, c);
		c.gridx++;
		c.gridwidth = 9;
		panelSuperior.add(txtRazaoSocial, c);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;

		c.gridy++;
		c.gridx = 0;
		panelSuperior.add(labelCNPJ, c);
		c.gridx++;
		c.gridwidth = 3;
		panelSuperior.add(txtCNPJ, c);
		c.gridx+=3;
		c.gridwidth = 1;
		panelSuperior.add(labelIE, c);
		c.gridx++;
		c.gridwidth = 2;
		panelSuperior.add(txtIE, c);
		
		c.gridx++;
		c.gridwidth = 1;
		panelSuperior.add(labelSIF, c);
		c.gridx++;
		panelSuperior.add(txtSIF, c);

		c.gridy++;
		c.gridx = 0;
		panelSuperior.add(labelEmail, c);
		c.gridx++;
		c.gridwidth = 9;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelSuperior.add(txtEmail, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panelSuperior.add(labelFone, c);
		c.gridx++;
		c.gridwidth = 3;
		panelSuperior.add(txtFone, c);
		c.gridx+=3;
		c.gridwidth = 1;
		panelSuperior.add(labelFax,c);
		c.gridx++;
		panelSuperior.add(txtFax,c);
		c.gridx++;
		c.gridwidth = 1;
		panelSuperior.add(labelCelular,c);
		c.gridx++;
		panelSuperior.add(txtCelular,c);
		c.gridx++;
		c.gridwidth = 1;
		buttonSenhaWeb.setMargin(new Insets(0, 1, 0, 1));
		panelSuperior.add(buttonSenhaWeb,c);
		c.gridx++;
		panelSuperior.add(checkNaoEnviarSms, c);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridy++;
		c.gridx = 0;
		panelSuperior.add(labelObservacao,c);
		c.gridx++;
		c.gridwidth = 8;
		panelSuperior.add(scrollObs,c);

		// The e-mail and WhatsApp send options are stacked in a small grid to the right of the
		// observation area.
		JPanel panelChecks = new JPanel(new GridBagLayout());
		GridBagConstraints constraintsChecks = new GridBagConstraints();
		// gridx starts at GridBagConstraints.RELATIVE, which is -1, so the increment gives column
		// 0 and both boxes sit in one column on two rows.
		constraintsChecks.gridx++;
		constraintsChecks.gridy = 0;
		constraintsChecks.fill = GridBagConstraints.BOTH;
		panelChecks.add(checkNaoEnviarEmail, constraintsChecks);		
		constraintsChecks.gridy++;
		panelChecks.add(checkNaoEnviarWhatsApp, constraintsChecks);
		c.gridx+=8;
		panelSuperior.add(panelChecks, c);
		
		c.fill = GridBagConstraints.BOTH;c.weightx = 1;c.weighty = 1;
		panelSuperior.add(new JPanel(),c); // Espaco em branco
		
		// The label shows only when the default filial type is A, while the combo is hidden only
		// for type C, so under type V the combo shows without its label.
		labelPessoa.setVisible(Variaveis.tipoFilialPadrao.equals("A"));
		comboPessoa.setVisible(!Variaveis.tipoFilialPadrao.equals("C"));

		// Troca os rotulos e a mascara do documento conforme o tipo de pessoa
		comboPessoa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A natural person uses the 14-character CPF mask and labels CPF/RG. Otherwise the
				// 18-character CNPJ mask and labels CNPJ/IE are used.
				if (comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F"))) {
					labelCNPJ.setText("CPF:");
					labelIE.setText("RG:");
					ComponenteUtils.novaMascaraCPF("###.###.###-##", txtCNPJ);
					txtCNPJ.configParaCPF(14,TTextField.CPF);
				}
				else {
					labelCNPJ.setText("CNPJ:");
					labelIE.setText("IE:");
					ComponenteUtils.novaMascaraCPF("##.###.###/####-##", txtCNPJ);
					txtCNPJ.configParaCNPJ(18,TTextField.CNPJ);
				}
				// Cleared because text typed under one mask does not fit the other.
				txtCNPJ.clear();
			}
		});	
    }



    /**
     * Builds the clinical Adicionais tab: personal and document rows on the left, a column of
     * option checkboxes on the right, and the web-password button at the bottom.
     */
    private JPanel getPanelAdicional() {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(ScreenUtil.criarBordaVazia());

        // Showing the tab puts focus on estado civil, so keyboard entry goes on from the first
        // field of this tab.
        panel.addComponentListener(new ComponentAdapter() {

            public void componentShown(ComponentEvent e) {
                if (comboCivil.isEnabled()) {
                    comboCivil.grabFocus();
                }
            }
        });


        // menuCarteira gets the Imprimir item once, here. buscaDadosPaciente adds the
        // print-history items after it.
        menuCarteira.add(itemImprimir);
        // Prints the card for the current filial and code, calls Conexao.arquivaSQL and then
        // unticks checkCarteira. On SQLException Conexao.anulaSQL is called instead.
        itemImprimir.addActionListener(action -> {
            try {
                Impressao.imprimirCarteira(getCodigoFilial(), txtCodigo.getText());

                Conexao.arquivaSQL();
                checkCarteira.setSelected(false);

            } catch (SQLException ex) {
                try {
                    Conexao.anulaSQL();
                } catch (Exception ee) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Paciente");
                }
            }
        });
        // For filial type C the checkboxes are taken out of the Tab order, so Tab walks only the
        // text and combo fields.
        if (Variaveis.tipoFilialPadrao.equals("C")) {
            checkVIP.setFocusable(false);
            checkBloqueado.setFocusable(false);
            checkBloqueadoWeb.setFocusable(false);
            checkIncapacitado.setFocusable(false);
            checkNaoEnviarSms.setFocusable(false);
            checkNaoEnviarEmail.setFocusable(false);
            checkNaoEnviarPush.setFocusable(false);
            checkNaoEnviarWhatsApp.setFocusable(false);
            checkMalaDireta.setFocusable(false);
            checkCarteira.setFocusable(false);
        }

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;
        panel.add(labelCivil, c);
        c.gridx++;
        c.gridwidth = 3;
        panel.add(comboCivil, c);
        labelNrFilhos.setBorder(bordaEspaco);
        c.gridx += 3;
        c.gridwidth = 1;
        panel.add(labelNrFilhos, c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(txtNrFilhos, c);
        labelPassaporte.setBorder(bordaEspaco);
        c.gridx++;
        c.gridwidth = 1;
        panel.add(labelPassaporte, c);
        c.gridx++;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(txtPassaporte, c);

        // Botões de "check"
        c.gridx += 6;
        // The checkbox column spans 12 rows and is anchored north-east, so the field rows to its
        // left can grow while the boxes stay at the top.
        c.gridheight = 12;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHEAST;
        JPanel panelChecks = new JPanel(new GridBagLayout());
        panel.add(panelChecks, c);

        GridBagConstraints cp = new GridBagConstraints();
        cp.gridx = 0;
        cp.gridy = 0;
        cp.anchor = GridBagConstraints.NORTHWEST;
        cp.fill = GridBagConstraints.HORIZONTAL;
        cp.weighty = 1;
        panelChecks.add(checkVIP, cp);
        cp.gridy++;
        panelChecks.add(checkBloqueado, cp);
        cp.gridy++;
        panelChecks.add(checkBloqueadoWeb, cp);

        cp.gridy++;
        panelChecks.add(checkIncapacitado, cp);
        cp.gridy++;
        panelChecks.add(checkNaoEnviarSms, cp);
        cp.gridy++;
        panelChecks.add(checkNaoEnviarEmail, cp);
        cp.gridy++;
        panelChecks.add(checkNaoEnviarPush, cp);
        cp.gridy++;
        panelChecks.add(checkNaoEnviarWhatsApp, cp);
        cp.gridy++;
        panelChecks.add(checkMalaDireta, cp);
        cp.gridy++;
        panelChecks.add(checkCarteira, cp);
        cp.gridy++;
        // buttonCarteira goes in its own small panel under the checkboxes so it can fill the
        // column width.
        JPanel panelCarteira = new JPanel(new GridBagLayout());
        panelChecks.add(panelCarteira, cp);
        cp = new GridBagConstraints();
        cp.gridx = 0;
        cp.gridy = 0;
        cp.anchor = GridBagConstraints.NORTHWEST;
        cp.fill = GridBagConstraints.HORIZONTAL;
        cp.weightx = 1;
        panelCarteira.add(buttonCarteira, cp);

        // Left-column rows resume at row 2, below the first personal row.
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 1;
        c.gridy++;
        c.gridheight = 1;
        panel.add(labelProfissao, c);
        c.gridx++;
        c.gridwidth = 8;
        panel.add(txtProfissao, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelFumante, c);
        c.gridx++;
        c.gridwidth = 3;
        panel.add(comboFumante, c);
        labelDiabetico.setBorder(bordaEspaco);
        c.gridx += 3;
        c.gridwidth = 1;
        panel.add(labelDiabetico, c);
        c.gridx++;
        c.gridwidth = 2;
        panel.add(comboDiabetico, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelEmail, c);
        c.gridx++;
        c.gridwidth = 6;
        panel.add(txtEmail, c);
        c.gridx += 6;
        c.gridwidth = 1;
        panel.add(checkEmail, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelCPF, c);
        c.gridwidth = 3;
        c.gridx++;
        panel.add(txtCPF, c);
        labelDiabetico.setBorder(bordaEspaco);
        c.gridx += 3;
        c.gridwidth = 1;
        labelRG.setBorder(bordaEspaco);
        panel.add(labelRG, c);
        c.gridx++;
        c.gridwidth = 2;
        panel.add(txtRG, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelMae, c);
        c.gridx++;
        c.gridwidth = 7;
        panel.add(txtMae, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelPai, c);
        c.gridx++;
        c.gridwidth = 7;
        panel.add(txtPai, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelResponsavel, c);
        c.gridx++;
        c.gridwidth = 5;
        panel.add(txtResponsavel, c);
        c.gridx += 5;
        c.gridwidth = 1;
        labelCPFResponsavel.setBorder(bordaEspaco);
        panel.add(labelCPFResponsavel, c);
        c.gridx++;
        c.gridwidth = 1;
        // Fixed 115-pixel width for the responsável CPF, replacing the size set in
        // setPreferredClinica.
        txtCPFResponsavel.setPreferredSize(new Dimension(115, 20));
        txtCPFResponsavel.setMinimumSize(new Dimension(115, 20));
        panel.add(txtCPFResponsavel, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelPagador, c);
        c.gridx++;
        c.gridwidth = 5;
        panel.add(textPagador, c);
        c.gridx += 5;
        c.gridwidth = 1;
        labelCpfPagador.setBorder(bordaEspaco);
        panel.add(labelCpfPagador, c);
        c.gridwidth = 1;
        c.gridx++;
        panel.add(textCpfPagador, c);

        // empresa/indicacao
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelEmpresa, c);
        c.gridx++;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        panel.add(txtCodEmpresa, c);
        c.gridx++;
        panel.add(bBuscaEmpresa, c);
        c.gridwidth = 3;
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(txtDescEmpresa, c);
        c.gridx += 3;
        c.gridwidth = 1;
        labelIndicacao.setBorder(bordaEspaco);
        panel.add(labelIndicacao, c);
        c.gridx++;
        c.gridwidth = 1;
        panel.add(comboIndicacao, c);

        // botão senha web
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 3;
        buttonSenhaWeb.setLocation(0, 200);
        panel.add(buttonSenhaWeb, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 11;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        // Empty panel with all the weight pushes every row of the tab to the top.
        JPanel pi = new JPanel();
        panel.add(pi, c);
        return panel;
    }


    /**
     * Builds the Adicionais tab for animals: civil status, profession and block options, health
     * combos, e-mail, documents, parents, payer, card and web-password buttons, and a row of send
     * options.
     */
    private JPanel getPanelAdicionalVeterinaria() {
        Insets i = new Insets(0, 1, 0, 2);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                if (comboCivil.isEnabled())
                    comboCivil.grabFocus();
            }
        });

        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.insets = i;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        panel.add(labelCivil, c);
        c.gridx++;
        panel.add(comboCivil, c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.insets = i;
        c.gridwidth = 1;
        panel.add(labelNrFilhos, c);
        c.gridx++;
        c.gridwidth = 1;
        panel.add(txtNrFilhos, c);
        c.gridx++;
        panel.add(checkVIP, c);

        c.gridy++;
        c.insets = i;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        panel.add(labelProfissao, c);
        c.gridx++;
        panel.add(txtProfissao, c);
        c.gridx++;
        c.gridwidth = 5;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        // The two block options share one left-aligned flow panel five columns wide.
        JPanel panelBloqueado = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 1, 0, new Component[]{checkBloqueado, checkBloqueadoWeb});
        panelBloqueado.setPreferredSize(new Dimension(100, 18));
        checkBloqueado.setMargin(new Insets(0, 1, 0, 1));
        checkBloqueadoWeb.setMargin(new Insets(0, 5, 0, 0));
        panel.add(panelBloqueado, c);

        c.gridy++;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        panel.add(labelFumante, c);
        c.gridx++;
        panel.add(comboFumante, c);
        c.gridx++;
        panel.add(labelDiabetico, c);
        c.gridx++;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(comboDiabetico, c);
        c.gridx++;
        panel.add(new JLabel(), c);
        c.gridy++;
        c.gridx = 0;
        c.insets = i;
        panel.add(labelEmail, c);
        c.gridx++;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;
        panel.add(txtEmail, c);
        c.gridx += 3;
        c.gridwidth = 1;
        panel.add(checkEmail, c);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelCPF, c);
        c.gridx++;
        panel.add(txtCPF, c);
        c.gridx++;
        panel.add(labelRG, c);
        c.gridx++;
        c.gridwidth = 1;
        panel.add(txtRG, c);
        c.gridx++;
        panel.add(checkCarteira, c);

        c.gridy++;
        c.gridx = 0;
        panel.add(labelPai, c);
        c.gridx++;
        c.gridwidth = 4;
        panel.add(txtPai, c);

        c.gridy++;
        c.gridx = 0;
        panel.add(labelMae, c);
        c.gridx++;
        c.gridwidth = 4;
        panel.add(txtMae, c);

        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        panel.add(labelPagador, c);
        c.gridx++;
        c.gridwidth = 2;
        panel.add(textPagador, c);
        c.gridx += 2;
        panel.add(labelCpfPagador, c);
        c.gridwidth = 1;
        c.gridx++;
        panel.add(textCpfPagador, c);

        c.gridy++;
        c.gridx = 1;
        c.gridwidth = 1;
        c.gridy++;
        c.gridx = 0;
        c.gridx += 2;
        c.gridwidth = 1;
        panel.add(buttonCarteira, c);
        c.gridx++;
        c.gridwidth = 1;
        panel.add(buttonSenhaWeb, c);

        c.gridx = 0;
        c.gridy++;
        panel.add(new JLabel(), c);

        // The send options and mala-direta sit in one row; the last empty label takes the spare
        // width so the boxes stay left.
        JPanel panelChecks = new JPanel(new GridBagLayout());
        GridBagConstraints bagConstraintsChecks = new GridBagConstraints();
        bagConstraintsChecks.gridx = 0;
        bagConstraintsChecks.gridy = 0;
        panelChecks.add(checkNaoEnviarSms, bagConstraintsChecks);
        bagConstraintsChecks.gridx++;
        panelChecks.add(checkNaoEnviarEmail, bagConstraintsChecks);
        bagConstraintsChecks.gridx++;
        panelChecks.add(checkNaoEnviarPush, bagConstraintsChecks);
        bagConstraintsChecks.gridx++;
        panelChecks.add(checkNaoEnviarWhatsApp, bagConstraintsChecks);
        bagConstraintsChecks.gridx++;
        panelChecks.add(checkMalaDireta, bagConstraintsChecks);
        bagConstraintsChecks.gridx++;
        bagConstraintsChecks.weightx = 1;
        bagConstraintsChecks.weighty = 1;
        bagConstraintsChecks.fill = GridBagConstraints.HORIZONTAL;
        panelChecks.add(new JLabel(), bagConstraintsChecks);

        // The options row starts in column 1 and spans 12 columns.
        c.gridx++;
        c.gridwidth = 12;
        panel.add(panelChecks, c);

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridy++;
        c.gridx = 0;
        panel.add(new JPanel(), c);

        return panel;
    }


	
	/**
	 * Builds the shared panelEndereco for C and V. The A layout fills the same panel through
	 * getPanelEnderecoAlimentos instead, so each screen builds it only once.
	 */
	private JPanel getPanelEndereco()
	{
		Insets i = new Insets(0,1,0,1);
		
		Insets iLeft = new Insets(0,1,0,1);
		Insets iRight = new Insets(0,1,0,1);

		
		// Showing the tab puts focus on the street field.
		panelEndereco.addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent e)
			{
				if (txtEndereco.isEnabled())
				{
					txtEndereco.grabFocus();
				}
			}
		});
		
		panelEndereco.setBorder(ScreenUtil.criarBordaVazia());

		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.insets = i;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridx=0;
		c.gridy=0;
		
		// Linha Endereco
		panelEndereco.add(labelEndereco, c);
		c.gridx++;
		c.gridwidth=3;
		panelEndereco.add(comboTipoLogradouro, c);
		c.gridx+=3;
		c.gridwidth=4;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtEndereco, c); // Endereco
		c.gridx += 4;
		c.gridwidth = 1;
		
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelEndereco.add(labelNumero, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridwidth = 2;
		panelEndereco.add(txtNumero, c); // Numero
		
		c.gridy++;
		c.gridx = 0;

		c.gridwidth = 1;
		c.weightx = 0;
		panelEndereco.add(labelComplemento, c); // Label Complemento
		c.gridx++;

		c.gridwidth = 10;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtComplemento, c); // Complemento
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelEndereco.add(labelPontoReferencia, c); // Label Ponto de referencia
		c.gridx++;
		c.gridwidth = 10;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtPontoReferencia, c); // Ponto de referencia
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelEndereco.add(labelProcedencia, c); // Procedencia
		c.gridx++;
		c.gridwidth = 10;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtProcedencia, c); // Procedencia
		
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		// Linha BAIRRO

		panelEndereco.add(labelBairro, c);
		c.gridx++;
		c.insets = iRight;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelEndereco.add(txtCodBairro, c); // Codigo Bairro
		c.gridx++;
		c.insets = iLeft;
		c.fill = GridBagConstraints.NONE;
		panelEndereco.add(bBuscaBairro, c); // Botao bairro
		c.gridx++;
		c.insets = i;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtDescBairro, c); // Descricao Bairro
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		
		c.gridx += 5;
		c.gridwidth = 1;
		panelEndereco.add(labelCEP, c); //  Label CEP

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtCEP, c); // CEP
	
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;

		c.gridx++;
		c.insets = iRight;
		panelEndereco.add(bBuscaCep, c); // Botao CEP
	
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		// Linha CIDADE
		panelEndereco.add(labelCidade, c);
		c.gridx++;
		c.insets = iRight;
		panelEndereco.add(txtCodCidade, c); // Codigo cidade
		c.gridx++;
		c.insets = iLeft;
		panelEndereco.add(bBuscaCidade, c); // Botao cidade
		c.gridx++;
		c.insets = i;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtDescCidade, c); // Descricao Cidade

		// Linha Fone
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panelEndereco.add(labelFone, c); // Fone
		c.gridx++;
		c.gridwidth = 3;
		panelEndereco.add(txtFone, c); // Fone
		c.gridx += 3;
		c.gridwidth = 1;
		panelEndereco.add(labelCelular, c); // Celular
		c.gridx++;
		
		panelEndereco.add(txtCelular, c); // Celular
		
		
		// The WhatsApp field exists only on the clinical address tab; salvar and
		// buscaDadosPaciente read pac_whatsapp only for C as well.
		if(Variaveis.tipoFilialPadrao.equals("C")){
			
			c.gridx++;
			panelEndereco.add(labelCelularWhatsApp, c); // Celular whatsApp
			c.gridx++;
			c.gridwidth = 3;
			panelEndereco.add(txtCelularWhatsApp, c); // Celular whatsapp
		}
		
		// Linha Fax
		c.gridy++;
		c.gridx = 0;
		c.gridwidth=1;
		panelEndereco.add(labelFax, c); // Fax
		c.gridx++;
		c.gridwidth = 3;
		panelEndereco.add(txtFax, c); // Fax
		c.gridx += 3;
		c.gridwidth = 1;
		panelEndereco.add(labelComercial, c); // Comercial
		c.gridx++;
		panelEndereco.add(txtComercial, c); // Comercial

		// Linha Contato
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelEndereco.add(labelContato, c); // Contato
		c.gridx++;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panelEndereco.add(txtContato, c); // Contato
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridx += 5;
		c.gridwidth = 1;
		panelEndereco.add(labelFoneContato, c); // Telefone do contato
		c.gridx++;
		panelEndereco.add(txtFoneContato, c); // Telefone do contato

		// Linha heranca
		// Para colocar tudo pra cima.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 12;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		// Weighted filler in the last row keeps every address row at the top.
		panelEndereco.add(new JPanel(), c);

		return panelEndereco;
	}


	/**
	 * Builds the A address tab: main address rows, then the titled Cobrança panel filled by the
	 * same pattern. The cobrança fields are copied from the main ones by the focus listeners and
	 * replicaDadosDoCEP.
	 */
	private JPanel getPanelEnderecoAlimentos()
	{
		Insets i = new Insets(0,0,0,0);
		Insets iLeft = new Insets(0,0,0,0);
		Insets iRight = new Insets(0,0,0,0);
		
		// Same focus rule as the C/V address tab, added to the same shared panel.
		panelEndereco.addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent e)
			{
				if (txtEndereco.isEnabled())
				{
					txtEndereco.grabFocus();
				}
			}
		});
		
		panelEndereco.setBorder(ScreenUtil.criarBordaVazia());
	
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.insets = i;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridx=0;
		c.gridy=0;
		
		// Linha Endereco
		panelEndereco.add(labelEndereco, c);
		c.gridx++;
		// The logradouro combo is added without constraints, so GridBagLayout uses default ones
		// for it.
		panelEndereco.add(comboTipoLogradouro);
		
		c.gridx++;
		c.gridwidth = 4;
		c.weightx = 1.0;
		panelEndereco.add(txtEndereco, c); // Endereco
		
		c.gridx += 4;
		c.weightx = 0;
		c.gridwidth = 1;
		labelNumero.setBorder(bordaEspaco);
		panelEndereco.add(labelNumero, c); // Label numero
		
		c.gridx++;
		c.gridwidth = 2;
		panelEndereco.add(txtNumero, c); // Numero
		
		// Linha complemento
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelEndereco.add(labelComplemento, c); // Label Complemento
		
		c.gridx++;
		c.gridwidth = 8;
		panelEndereco.add(txtComplemento, c); // Complemento
		
		// Linha ponto de referencia
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelEndereco.add(labelPontoReferencia, c); // Label Ponto de referencia
		
		c.gridx++;
		c.gridwidth = 8;
		panelEndereco.add(txtPontoReferencia, c); // Ponto de referencia

		// Linha Bairro
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelEndereco.add(labelBairro, c); // Label Bairro

		c.gridx++;
		c.insets = iRight;
		panelEndereco.add(txtCodBairro, c); // Codigo Bairro
		
		c.gridx++;
		c.insets = iLeft;
		panelEndereco.add(bBuscaBairro, c); // Botao bairro
		
		c.gridx++;
		c.insets = i;
		c.gridwidth = 3;
		panelEndereco.add(txtDescBairro, c); // Descricao Bairro
		
		c.gridx += 3;
		c.gridwidth = 1;
		labelCEP.setBorder(bordaEspaco);
		panelEndereco.add(labelCEP, c); // Label CEP
		
		c.gridx++;
		panelEndereco.add(txtCEP, c); // CEP
		
		c.gridx++;
		c.insets = iRight;
		panelEndereco.add(bBuscaCep, c); // Botao CEP

		// Linha CIDADE
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;

		panelEndereco.add(labelCidade, c); // Label cidade
		
		c.gridx++;
		c.insets = iRight;
		panelEndereco.add(txtCodCidade, c); // Codigo cidade
		
		c.gridx++;
		c.insets = iLeft;
		panelEndereco.add(bBuscaCidade, c); // Botao cidade
		
		c.gridx++;
		c.insets = i;
		c.gridwidth = 6;
		panelEndereco.add(txtDescCidade, c); // Descricao Cidade

		// Panel cobranca
		
		panelCobranca.setBorder(BorderFactory.createTitledBorder("Cobrança"));
		
		// The Cobrança panel takes the rest of the tab, full width and with all the weight.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 12;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelEndereco.add(panelCobranca, c);
		
		// Linha endereco
		c = new GridBagConstraints();

		c.anchor = GridBagConstraints.WEST;
		c.insets = i;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridx=0;
		c.gridy=0;
		c.gridwidth = 1;
		panelCobranca.add(labelEnderecoCob, c);
		c.gridx++;
		// The cobrança logradouro combo is also added with default constraints.
		panelCobranca.add(comboTipoLogradouroCobranca);
		
		c.gridx++;
		c.gridwidth = 4;
		c.weightx = 1.0;
		panelCobranca.add(txtEnderecoCob, c); // Endereco
		
		c.gridx += 4;
		c.weightx = 0;
		c.gridwidth = 1;
		labelNumeroCob.setBorder(bordaEspaco);
		panelCobranca.add(labelNumeroCob, c); // Label numero
		
		c.gridx++;
		c.gridwidth = 2;
		panelCobranca.add(txtNumeroCob, c); // Numero
		
		// Linha complemento
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelCobranca.add(labelComplementoCob, c); // Label Complemento
		
		c.gridx++;
		c.gridwidth = 8;
		panelCobranca.add(txtComplementoCob, c); // Complemento
		
		// Linha Bairro
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelCobranca.add(labelBairroCob, c); // Label Bairro cob

		c.gridx++;
		c.insets = iRight;
		panelCobranca.add(txtCodBairroCob, c); // Codigo Bairro
		
		c.gridx++;
		c.insets = iLeft;
		panelCobranca.add(bBuscaBairroCob, c); // Botao bairro
		
		c.gridx++;
		c.insets = i;
		c.gridwidth = 3;
		panelCobranca.add(txtDescBairroCob, c); // Descricao Bairro
		
		c.gridx += 3;
		c.gridwidth = 1;
		labelCEPCob.setBorder(bordaEspaco);
		panelCobranca.add(labelCEPCob, c); // Label CEP
		
		c.gridx++;
		panelCobranca.add(txtCEPCob, c); // CEP
		
		c.gridx++;
		c.insets = iRight;
		panelCobranca.add(bBuscaCepCob, c); // Botao CEP

		// Linha CIDADE
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;

		panelCobranca.add(labelCidadeCob, c); // Label cidade
		
		c.gridx++;
		c.insets = iRight;
		panelCobranca.add(txtCodCidadeCob, c); // Codigo cidade
		
		c.gridx++;
		c.insets = iLeft;
		panelCobranca.add(bBuscaCidadeCob, c); // Botao cidade
		
		c.gridx++;
		c.insets = i;
		c.gridwidth = 6;
		panelCobranca.add(txtDescCidadeCob, c); // Descricao Cidade

		// Linha Contato
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		panelCobranca.add(labelContatoCob, c); // Contato
		
		c.gridx++;
		c.gridwidth = 5;
		panelCobranca.add(txtContatoCob, c); // Contato

		c.gridx += 5;
		c.gridwidth = 1;
		labelFoneContatoCob.setBorder(bordaEspaco);
		panelCobranca.add(labelFoneContatoCob, c); // Telefone do contato
		
		c.gridx++;
		c.gridwidth = 2;
		panelCobranca.add(txtFoneContatoCob, c); // Telefone do contato

		// Linha heranca
		// Para colocar tudo pra cima.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 12;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		panelCobranca.add(new JPanel(), c);

		return panelEndereco;
	}


  /** Cria o painel Adicional Convênio
   * @return Objeto JPanel
   */
  private JPanel getPanelConvenio(){
    // i spaces fields one pixel apart on both sides; iLeft removes the left gap so the search
    // button sits against its code field.
    final Insets i = new Insets(0, 1, 0, 1), iLeft = new Insets(0, 0, 0, 1);
    // This local panel is returned. config() stores it in the panelAdicionalAlimento field for C
    // only.
    JPanel panelAdicionalAlimento = new JPanel(new GridBagLayout());
    panelAdicionalAlimento.setBorder(ScreenUtil.criarBordaVazia());
    // Showing the tab puts focus on the convênio code when it is enabled.
    panelAdicionalAlimento.addComponentListener(new java.awt.event.ComponentAdapter() {

      public void componentShown(ComponentEvent e){
        if(txtCodConvenio.isEnabled()) txtCodConvenio.grabFocus();
      }
    });
    panelAdicionalAlimento.setBorder(ScreenUtil.criarBordaVazia());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets = i;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    panelAdicionalAlimento.add(labelConvenio, c);
    c.gridx++;
    panelAdicionalAlimento.add(txtCodConvenio, c);
    c.gridx++;
    c.insets = iLeft;
    panelAdicionalAlimento.add(bBuscaConvenio, c);
    c.gridx++;
    c.insets = i;
    c.gridwidth = 5;
    panelAdicionalAlimento.add(lblDescConvenio, c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    panelAdicionalAlimento.add(labelMatricula, c);
    c.gridx++;
    c.gridwidth = 7;
    panelAdicionalAlimento.add(txtMatricula, c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    panelAdicionalAlimento.add(new JLabel("Validade:"), c);
    c.gridx++;
    c.gridwidth = 3;
    panelAdicionalAlimento.add(textDataValidade, c);
    c.gridx += 3;
    c.gridwidth = 1;
    c.insets = iLeft;
    panelAdicionalAlimento.add(buttonBuscaValidade, c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    c.insets = i;
    panelAdicionalAlimento.add(new JLabel("Plano:"), c);
    c.gridx++;
    c.gridwidth = 7;
    panelAdicionalAlimento.add(textNomePlanoConvenio, c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    panelAdicionalAlimento.add(labelTitular, c);
    c.gridx++;
    c.gridwidth = 7;
    panelAdicionalAlimento.add(txtTitular, c);
    // SUS card and prontuário rows appear only when the default filial type is C. validaCartaoSUS
    // still checks a filled card for every type except A.
    if(Variaveis.tipoFilialPadrao.equals("C")){
      c.gridy++;
      c.gridx = 0;
      c.gridwidth = 1;
      panelAdicionalAlimento.add(labelCartaoSus, c);
      c.gridx++;
      c.gridwidth = 4;
      panelAdicionalAlimento.add(txtCartaoSus, c);
      c.gridy++;
      c.gridx = 0;
      c.gridwidth = 1;
      panelAdicionalAlimento.add(labelProntuario, c);
      c.gridx++;
      c.gridwidth = 5;
      panelAdicionalAlimento.add(txtProntuario, c);
    }
    // Conselho, CRM, UF, search button and name share one inner panel so they stay on one line,
    // with the name taking the spare width.
    JPanel panelMedico = new JPanel(new GridBagLayout());
    GridBagConstraints cMedico = new GridBagConstraints();
    cMedico.anchor = GridBagConstraints.WEST;
    cMedico.fill = GridBagConstraints.NONE;
    cMedico.gridx = 0;
    cMedico.gridy = 0;
    panelMedico.add(comboConselho, cMedico);
    cMedico.gridx++;
    panelMedico.add(txtCodMedico, cMedico);
    cMedico.gridx++;
    panelMedico.add(comboMedico, cMedico);
    cMedico.gridx++;
    panelMedico.add(bBuscaMedico, cMedico);
    cMedico.gridx++;
    cMedico.fill = GridBagConstraints.HORIZONTAL;
    cMedico.weightx = 1.0;
    panelMedico.add(txtDescMedico, cMedico);

    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 8;
    panelAdicionalAlimento.add(labelMedico, c);
    c.gridx++;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    panelAdicionalAlimento.add(panelMedico, c);
    // preenche
    c.gridy++;
    c.gridx = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridwidth = 8;
    c.fill = GridBagConstraints.BOTH;
    panelAdicionalAlimento.add(new JLabel(), c);

    return panelAdicionalAlimento;
  }


  /**
   * Builds the Coletadores tab: code with search, name, commission and OK on one line, and the
   * collector grid below.
   */
  private JPanel getPanelColetadorAlimentos(){
    final JPanel p = new JPanel(new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();
    // The description column gets the 0 entry, the code and commission columns fixed widths.
    modeloColetador.setColumnSize(new int[]{70, 0, 80}, tableColetador);
    labelDescricaoColetador.setBorder(new TitledBorder(""));
    // Looks the collector up when the code loses focus, accepting only entities of type "C".
    textCodigoColetador.addFocusListener(new java.awt.event.FocusAdapter() {

      public void focusLost(FocusEvent e){
        buscaColetadorContato(textCodigoColetador, labelDescricaoColetador, "C", textCodigoColetador.getText());
      }
    });
    tableColetador.addKeyListener(new java.awt.event.KeyAdapter() {

      public void keyPressed(KeyEvent e){
        // The selection is tested before the dialog, so no prompt appears when no row is selected.
        // The row is removed only when the dialog is confirmed.
        if((e.getKeyCode() == KeyEvent.VK_DELETE) && (tableColetador.getSelectedRow() >= 0) && (Funcoes.mensagem(Paciente.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)){
          modeloColetador.removeLine(tableColetador.getSelectedRow());
        } else if((e.getKeyCode() == KeyEvent.VK_SPACE) && (tableColetador.getSelectedRow() >= 0)){
          // Space loads the selected row into the entry fields and remembers the row, so the next
          // OK changes only that row's commission.
          linhaAlteradaColetador = tableColetador.getSelectedRow();
          textCodigoColetador.setText(modeloColetador.getValueAt(linhaAlteradaColetador, 0).toString());
          labelDescricaoColetador.setText(modeloColetador.getValueAt(linhaAlteradaColetador, 1).toString());
          textcomissaoColetador.setText(modeloColetador.getValueAt(linhaAlteradaColetador, 2).toString());
          ScreenUtil.requisitarFoco(textcomissaoColetador);
        }
      }
    });
    p.addComponentListener(new java.awt.event.ComponentAdapter() {

      public void componentShown(ComponentEvent e){
        if(textCodigoColetador.isEnabled()) textCodigoColetador.grabFocus();
      }
    });
    // Row 0 holds the labels, row 1 the entry line (code, button, name, commission, OK) and row 2
    // the grid.
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.WEST;
    p.add(labelCodigoColetador, c);
    c.gridx = 3;
    p.add(labelComissaoColetador, c);
    c.gridx = 0;
    c.gridy = 1;
    textCodigoColetador.setPreferredSize(new java.awt.Dimension(69, 20));
    p.add(textCodigoColetador, c);
    buttonBuscaColetador.setPreferredSize(new java.awt.Dimension(20, 20));
    c.gridx = 1;
    p.add(buttonBuscaColetador, c);
    c.gridx = 3;
    textcomissaoColetador.setPreferredSize(new java.awt.Dimension(80, 20));
    p.add(textcomissaoColetador, c);
    c.gridx = 4;
    buttonOKColetador.setPreferredSize(new java.awt.Dimension(40, 20));
    p.add(buttonOKColetador, c);
    c.gridx = 2;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    labelDescricaoColetador.setPreferredSize(new java.awt.Dimension(100, 20));
    p.add(labelDescricaoColetador, c);
    //tabela
    c.gridx = 0;
    c.gridy = 2;
    c.weighty = 1.0;
    c.gridwidth = 5;
    c.fill = GridBagConstraints.BOTH;
    JScrollPane scroll = new JScrollPane(tableColetador);
    scroll.setPreferredSize(new java.awt.Dimension(100, 40));
    p.add(scroll, c);
    return p;
  }


  /** Cria o painel Adicional Alimento
   */
  private JPanel getPanelAdicionalAlimentos(){
    final Insets i = new Insets(0, 1, 0, 1), iLeft = new Insets(0, 0, 0, 1), iRight = new Insets(0, 1, 0, 0);
    JPanel panelAdicionalAlimento = new JPanel(new GridBagLayout());
    panelAdicionalAlimento.addComponentListener(new java.awt.event.ComponentAdapter() {

      public void componentShown(ComponentEvent e){
        if(txtCodConvenio.isEnabled()) txtCodConvenio.grabFocus();
      }
    });
    panelAdicionalAlimento.setBorder(ScreenUtil.criarBordaVazia());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets = i;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = 0;
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 1;
    panelAdicionalAlimento.add(labelConvenio, c);
    c.gridx++;
    c.insets = iRight;
    panelAdicionalAlimento.add(txtCodConvenio, c);
    c.gridx++;
    c.insets = iLeft;
    panelAdicionalAlimento.add(bBuscaConvenio, c);
    c.gridx++;
    c.insets = i;
    c.gridwidth = 4;
    panelAdicionalAlimento.add(lblDescConvenio, c);
    //trecho para Aba de cadastro de paciente
    c.gridx = 1;
    // The block options for A sit under the convênio line, starting in column 1.
    c.gridy++;
    c.insets = iRight;
    c.gridwidth = 3;
    panelAdicionalAlimento.add(checkBloqueado, c);
    c.gridx = 1;
    c.gridy++;
    c.insets = iRight;
    c.gridwidth = 3;
    panelAdicionalAlimento.add(checkBloqueadoWeb, c);
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = 4;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    panelAdicionalAlimento.add(new JPanel(), c);
    return panelAdicionalAlimento;
  }


  /** Cria o painel Observações para Coleta
   */
  private JPanel getPainelObsColeta(){
    // Showing the tab puts focus on the collection-notes area.
    panelObsColeta.addComponentListener(new java.awt.event.ComponentAdapter() {

      public void componentShown(ComponentEvent e){
        if(txtObsColeta.isEnabled()) ScreenUtil.requisitarFoco(txtObsColeta);
      }
    });
    final Insets i = new Insets(0, 1, 0, 1);
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets = i;
    c.fill = GridBagConstraints.BOTH;
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    // Kept editable here. controlaCampos also re-enables this area after enabling the panels by
    // status.
    txtObsColeta.setEditable(true);
    panelObsColeta.add(new JScrollPane(txtObsColeta), c);
    return panelObsColeta;
  }


  /** Cria o painel Medicamentos
   */
  private JPanel getPanelMedicamento(){
    // Builds the Medicamento tab: code with search, name, dosage and OK on one line, and the
    // medication grid filling the rest.
    final Insets i = new Insets(0, 1, 0, 1), iLeft = new Insets(0, 0, 0, 1), iRight = new Insets(0, 1, 0, 0);
    panelMedicamento.addComponentListener(new java.awt.event.ComponentAdapter() {

      public void componentShown(ComponentEvent e){
        if(txtCodMedicamento.isEnabled()) txtCodMedicamento.grabFocus();
      }
    });
    panelMedicamento.setBorder(ScreenUtil.criarBordaVazia());
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.insets = i;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.gridx = 0;
    c.gridy = 0;
    panelMedicamento.add(labelMedicamento, c);
    c.gridx++;
    c.insets = iRight;
    panelMedicamento.add(txtCodMedicamento, c);
    c.gridx++;
    c.insets = iLeft;
    panelMedicamento.add(bBuscaMedicamento, c);
    c.gridx++;
    c.insets = i;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    panelMedicamento.add(txtDescMedicamento, c);
    c.gridx++;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    panelMedicamento.add(labelDosagem, c);
    c.gridx++;
    panelMedicamento.add(txtDosagem, c);
    c.gridx++;
    panelMedicamento.add(bOKMedicamento, c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 7;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    c.weighty = 1.0;
    panelMedicamento.add(scrollMedicamento, c);
    return panelMedicamento;
  }


  /**
   * Builds the Históricos tab with one button per history dialog. Each dialog opens only when a
   * patient code is present.
   */
  private JPanel getPanelHistorico(){
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    panel.setBorder(BorderFactory.createTitledBorder(""));
    //ExamesRealizados
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(5, 3, 0, 0);
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    panel.add(new JLabel("Exames realizados:"), c);
    c.gridx++;
    c.insets = new Insets(5, 10, 0, 0);
    panel.add(bVisualizarExamesRealizados, c);
    //envio Email/SMS
    c.gridx = 0;
    c.gridy++;
    c.insets = new Insets(5, 3, 0, 0);
    panel.add(new JLabel("Envio de (Email/SMS):"), c);
    c.gridx++;
    c.insets = new Insets(5, 10, 0, 0);
    panel.add(bVisualizarEnvioEmailSMS, c);
    //Registro Contato
    c.gridx = 0;
    c.gridy++;
    c.insets = new Insets(5, 3, 0, 0);
    panel.add(new JLabel("Registro de contato:"), c);
    c.gridx++;
    c.insets = new Insets(5, 10, 0, 0);
    panel.add(bVisualizarRegistroContato, c);
    c.gridx++;
    c.insets = new Insets(5, 10, 0, 0);
    // "Registrar contato" is shown only with ACESSO_REGISTRAR_CONTATO; historicoContatoPaciente
    // checks the same permission again.
    bRegistrarContato.setVisible(Acesso.getAcesso(ACESSO_REGISTRAR_CONTATO));
    panel.add(bRegistrarContato, c);
    //Termo Consentimento
    c.gridx = 0;
    c.gridy++;
    c.insets = new Insets(5, 3, 0, 0);
    panel.add(new JLabel("Termo consentimento:"), c);
    c.gridx++;
    c.insets = new Insets(5, 10, 0, 0);
    panel.add(bVisualizarTermoConsentimento, c);
    //preenche
    c.gridy++;
    c.gridx = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridwidth = 8;
    c.fill = GridBagConstraints.BOTH;
    panel.add(new JLabel(), c);
    // The buttons panel goes in panelHistorico, so controlaCampos and limparCampos reach it
    // through that field.
    panelHistorico.add(panel, BorderLayout.CENTER);
    return panelHistorico;
  }


  /**
   * Joins the current filial with the "filiais" value of the copiaPaciente parameter. Example:
   * filial "1" and filiais "2,4" give "1,2,4"; an empty parameter gives "1".
   */
  private String getFiliais(String codFilial){
    // The joined list is passed to the consent-term screen so terms from copied filiais show too.
    String filiais = Funcoes.textoVazio(ParametrosGerais.getCopiaPaciente()) ? codFilial : (codFilial + "," + StringUtil.getValor(ParametrosGerais.getCopiaPaciente(), "filiais"));
    return filiais;
  }


	/**
	 * Builds the Apoio tab: the three apoio options and the deadline days on the left, the layout
	 * and change combos in a titled box on the right, and the stock-cell box below.
	 */
	private JPanel getPanelApoio() {
		JPanel panelApoio = new JPanel(new GridBagLayout());
		JPanel panelApoioModelo = new JPanel(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 0.0D;
		cons.gridwidth = 2;
		cons.insets = new Insets(1, 1, 1, 1);
		// Apoiado, conexão and sem-etiqueta stack in rows 0 to 2 across two columns; the deadline
		// label and field take row 3.
		panelApoio.add(this.checkApoiado, cons);
		cons.gridy++;
		panelApoio.add(this.checkConexaoApoio, cons);
		cons.gridy++;
		panelApoio.add(this.checkApoioSemEtiqueta, cons);
		cons.gridy++;
		cons.gridwidth = 1;
		cons.weightx = 0.0D;
		panelApoio.add(this.labelApoioDias, cons);
		cons.gridx++;
		this.textDiasPrazo.setPreferredSize(new Dimension(70, 20));
		this.textDiasPrazo.setMinimumSize(new Dimension(70, 20));
		panelApoio.add(this.textDiasPrazo, cons);
		// The Modelo box starts back at row 0 in column 2 and spans the four rows beside the
		// options.
		cons.gridy = 0;
		cons.gridx = 2;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1.0D;
		cons.gridheight = 4;
		cons.insets = new Insets(1, 20, 1, 1);
		panelApoioModelo.setBorder(new TitledBorder("Modelo"));
		panelApoio.add(panelApoioModelo, cons);
		cons.insets = new Insets(1, 1, 1, 1);
		GridBagConstraints cons2 = new GridBagConstraints();
		cons2.gridx = 0;
		cons2.gridy = 0;
		cons2.fill = GridBagConstraints.HORIZONTAL;
		cons2.weightx = 1.0D;
		cons2.weighty = 0.0D;
		panelApoioModelo.add(new JLabel("Modelo:"), cons2);
		cons2.gridy++;
		cons2.weightx = 0.0D;
		cons2.anchor = GridBagConstraints.WEST;
		cons2.fill = GridBagConstraints.NONE;
		panelApoioModelo.add(this.comboApoioModelo, cons2);
		cons2.gridy++;
		panelApoioModelo.add(new JLabel("Mudanças:"), cons2);
		cons2.gridy++;
		panelApoioModelo.add(this.comboApoioAlterarModelo, cons2);
		// The stock-cell box takes row 4 across all three columns; an empty weighted panel in row
		// 5 pushes the rest up.
		cons.gridx = 0;
		cons.gridy = 4;
		cons.gridheight = 1;
		cons.gridwidth = 3;
		cons.fill = GridBagConstraints.HORIZONTAL;
		this.panelCelulaEstoque.setBorder(new TitledBorder("Célula de estoque"));
		panelApoio.add(this.panelCelulaEstoque, cons);
		cons.gridx = 0;
		cons.gridy = 5;
		cons.gridheight = 1;
		cons.gridwidth = 3;
		cons.weighty = 1.0D;
		cons.weightx = 1.0D;
		cons.fill = GridBagConstraints.BOTH;
		panelApoio.add(new JPanel(), cons);
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = 0;
		gb.fill = GridBagConstraints.NONE;
		this.panelCelulaEstoque.add(new JLabel("Célula:"), gb);
		gb.gridx++;
		this.textCodigoCelula.setPreferredSize(new Dimension(70, 20));
		this.textCodigoCelula.setMinimumSize(this.textCodigoCelula.getPreferredSize());
		this.panelCelulaEstoque.add(this.textCodigoCelula, gb);
		gb.gridx++;
		this.buttonBuscaCelula.setPreferredSize(new Dimension(20, 20));
		this.buttonBuscaCelula.setMinimumSize(this.buttonBuscaCelula.getPreferredSize());
		this.panelCelulaEstoque.add(this.buttonBuscaCelula, gb);
		gb.gridx++;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.weightx = 1.0D;
		this.labelDescricaoCelula.setPreferredSize(new Dimension(80, 20));
		this.labelDescricaoCelula.setMinimumSize(new Dimension(80, 20));
		this.panelCelulaEstoque.add(this.labelDescricaoCelula, gb);
		return panelApoio;
	}


	private DadosLayoutApoio[] pegaModelosApoio() {
		ArrayList<DadosLayoutApoio> retorno = new ArrayList<>();
		// code -1 stands for the convênio's default layout
		retorno.add(new DadosLayoutApoio(-1, "Padrão do convênio"));
		// The layout list is read with the statement from Conexao.getStatement, which the finally
		// block closes whether or not the query fails.
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder(
				"select lay_codigo, lay_descricao from layout where fil_codigo = ");
		// The filial code is appended straight into the SQL text.
		buf.append(Variaveis.filialPadrao);
		buf.append(" order by lay_descricao");
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			while (rs.next()) {
				retorno.add(new DadosLayoutApoio(rs.getInt("lay_codigo"), rs.getString("lay_descricao")));
			}
		} catch (Exception e) {
			// On any error the message is logged and the list still holds the default entry, so
			// the combo is never empty.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Convenio (1753)");
		} finally {
			Conexao.fecharStatement(st);
		}
		// Converted to an array because the JComboBox constructor used for comboApoioModelo takes
		// one.
		return retorno.<DadosLayoutApoio>toArray(new DadosLayoutApoio[retorno.size()]);
	}


	/**
	 * Builds the A Contatos tab: entry line, contact grid and destinations editor on top, and a
	 * left tab pair below with the selected contact's details and the older contact list.
	 */
	private JPanel getPanelContatosAlimento() {
		this.destinosProibidos.setPreferredSize(new Dimension(21, 25));
		// Registers this screen so destinosProibidos calls destinoAlterado after its list changes.
		this.destinosProibidos.addDestinoAlteradoListener(this);
		this.modeloContatos.setColumnSize(new int[] { 60, 0, 80, 40 }, this.tableContatos);
		this.labelDescricaoContato.setBorder(new TitledBorder(""));
		// The address choices are "O", "P" and "C", each shown with its Tipos.tipoContatoEndereco
		// text. buttonOKContato stores the chosen code on the contact.
		this.comboEnderecoContato.removeAllItems();
		this.comboEnderecoContato.addItem(new ObjetoComboEndereco("O", Tipos.tipoContatoEndereco("O")));
		this.comboEnderecoContato.addItem(new ObjetoComboEndereco("P", Tipos.tipoContatoEndereco("P")));
		this.comboEnderecoContato.addItem(new ObjetoComboEndereco("C", Tipos.tipoContatoEndereco("C")));
		// Looks the contact up when the code loses focus. Type "O" accepts entities of type P or
		// I, and a hit also fills dadosEntidade for the next OK.
		this.textCodigoContato.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				Paciente.this.buscaColetadorContato(Paciente.this.textCodigoContato,
						Paciente.this.labelDescricaoContato, "O", Paciente.this.textCodigoContato.getText());
			}
		});
		// On a row selection, loads that contact's forbidden destinations into the editor and
		// fills the detail labels from the EntidadeBean in the row's fifth cell.
		this.tableContatos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						if (Paciente.this.tableContatos
								.getSelectedRow() > -1
								&& Paciente.this.modeloContatos.getRowCount() > 0) {
							// The contact is matched to the selected table row by its code.
							ContatoAlimento c = Paciente.this.contatoDaLinha(Paciente.this.tableContatos
											.getSelectedRow());
							// The editor receives a copy of the contact's destinations as an
							// array; later edits come back through destinoAlterado.
							Paciente.this.destinosProibidos
									.setDestinos(c
											.getDestinosProibidos()
											.toArray(new String[c.getDestinosProibidos()
															.size()]));
							// Only a cell holding an EntidadeBean fills the labels; otherwise the
							// labels keep their previous text.
							if (Paciente.this.modeloContatos
									.getValueAt(
											Paciente.this.tableContatos
													.getSelectedRow(),
											4) != null
									&& Paciente.this.modeloContatos
											.getValueAt(
													Paciente.this.tableContatos
															.getSelectedRow(),
													4) instanceof EntidadeBean) {
								EntidadeBean bean = (EntidadeBean) Paciente.this.modeloContatos
										.getValueAt(
												Paciente.this.tableContatos
														.getSelectedRow(),
												4);
								Paciente.this.labelNomeDadosContato
										.setText(bean.getFantasia());
								Paciente.this.labelCargoDadosContato
										.setText(bean.getCargo());
								Paciente.this.labelEmailDadosContato
										.setText(bean.getEmail());
								Paciente.this.labelFoneDadosContato
										.setText(bean.getFone());
								Paciente.this.labelCPFDadosContato
										.setText(bean.getCpfCnpj());
								Paciente.this.labelContatoDadosContato
										.setText(bean.getNomeContato());
							} 
						} 
					}
				});
		// Shows the selected older contact in panelContatosOLD, reading name, phone, mobile,
		// position and e-mail from the row by column index.
		this.tableContatosOLD.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						if (Paciente.this.tableContatosOLD
								.getSelectedRow() > -1
								&& Paciente.this.modeloContatosOLD
										.getRowCount() > 0) {
							int linha = Paciente.this.tableContatosOLD
									.getSelectedRow();
							String nome = Paciente.this.modeloContatosOLD
									.getValueAt(linha, 1).toString();
							String fone = Paciente.this.modeloContatosOLD
									.getValueAt(linha, 2).toString();
							String celular = Paciente.this.modeloContatosOLD
									.getValueAt(linha, 3).toString();
							String cargo = Paciente.this.modeloContatosOLD
									.getValueAt(linha, 4).toString();
							String email = Paciente.this.modeloContatosOLD
									.getValueAt(linha, 5).toString();
							// Argument order is name, phone, e-mail, mobile, position, not the
							// column order of the grid.
							Paciente.this.panelContatosOLD.setDados(nome, fone,
									email, celular, cargo);
						} 
					}
				});
		Insets i = new Insets(0, 1, 0, 1);
		// Tab "1" shows the detail labels and tab "2" the older contacts; both sit under the
		// contact grid.
		JTabbedPane tab = new JTabbedPane(JTabbedPane.LEFT);
		tab.addTab("1", this.panelDadosContato);
		tab.addTab("2", this.painelContatosOLD);
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridy = 0;
		c2.anchor = GridBagConstraints.WEST;
		this.panelDadosContato.add(new JLabel("Nome:"), c2);
		c2.gridy++;
		this.panelDadosContato.add(new JLabel("Cargo:"), c2);
		c2.gridy++;
		this.panelDadosContato.add(new JLabel("e-mail:"), c2);
		c2.gridy++;
		this.panelDadosContato.add(new JLabel("Fone:"), c2);
		c2.gridx = 2;
		this.panelDadosContato.add(new JLabel("CPF:"), c2);
		c2.gridx = 0;
		c2.gridy++;
		this.panelDadosContato.add(new JLabel("Contato:"), c2);
		c2.gridwidth = 3;
		c2.gridx = 1;
		c2.gridy = 0;
		c2.weightx = 1.0D;
		c2.fill = GridBagConstraints.HORIZONTAL;
		this.labelNomeDadosContato.setPreferredSize(new Dimension(70, 20));
		this.labelNomeDadosContato.setMinimumSize(new Dimension(70, 20));
		this.panelDadosContato.add(this.labelNomeDadosContato, c2);
		c2.gridy++;
		this.labelCargoDadosContato.setPreferredSize(new Dimension(70, 20));
		this.labelCargoDadosContato.setMinimumSize(new Dimension(70, 20));
		this.panelDadosContato.add(this.labelCargoDadosContato, c2);
		c2.gridy++;
		this.labelEmailDadosContato.setPreferredSize(new Dimension(70, 20));
		this.labelEmailDadosContato.setMinimumSize(new Dimension(70, 20));
		this.panelDadosContato.add(this.labelEmailDadosContato, c2);
		c2.gridy++;
		c2.gridwidth = 1;
		this.labelFoneDadosContato.setPreferredSize(new Dimension(70, 20));
		this.labelFoneDadosContato.setMinimumSize(new Dimension(70, 20));
		this.panelDadosContato.add(this.labelFoneDadosContato, c2);
		c2.gridx = 3;
		this.labelCPFDadosContato.setPreferredSize(new Dimension(70, 20));
		this.labelCPFDadosContato.setMinimumSize(new Dimension(70, 20));
		this.panelDadosContato.add(this.labelCPFDadosContato, c2);
		c2.gridwidth = 3;
		c2.gridy++;
		c2.gridx = 1;
		this.labelContatoDadosContato.setPreferredSize(new Dimension(70, 20));
		this.labelContatoDadosContato.setMinimumSize(new Dimension(70, 20));
		this.panelDadosContato.add(this.labelContatoDadosContato, c2);
		c2.gridwidth = 4;
		c2.gridy++;
		c2.gridx = 0;
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = i;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0D;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0D;
		JPanel p = new JPanel(new GridBagLayout());
		this.panelContatos.setPreferredSize(new Dimension(200, 150));
		tab.setPreferredSize(new Dimension(110, 150));
		p.add(this.panelContatos, c);
		c.gridy = 1;
		c.weighty = 0.0D;
		c.fill = GridBagConstraints.HORIZONTAL;
		p.add(tab, c);
		GridBagConstraints g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.gridx = 0;
		g.gridy = 0;
		g.anchor = GridBagConstraints.WEST;
		this.panelContatos.add(this.labelCodigoContato, g);
		g.gridx = 3;
		this.panelContatos.add(this.labelEnderecoContato, g);
		g.gridx = 0;
		g.gridy = 1;
		this.textCodigoContato.setPreferredSize(new Dimension(69, 20));
		this.panelContatos.add(this.textCodigoContato, g);
		this.buttonBuscaContato.setPreferredSize(new Dimension(20, 20));
		g.gridx = 1;
		this.panelContatos.add(this.buttonBuscaContato, g);
		g.gridx = 3;
		this.comboEnderecoContato.setPreferredSize(new Dimension(100, 20));
		this.panelContatos.add(this.comboEnderecoContato, g);
		g.gridx = 4;
		this.buttonOKContato.setPreferredSize(new Dimension(40, 20));
		this.panelContatos.add(this.buttonOKContato, g);
		g.gridx = 2;
		g.weightx = 1.0D;
		g.fill = GridBagConstraints.HORIZONTAL;
		this.labelDescricaoContato.setPreferredSize(new Dimension(100, 20));
		this.panelContatos.add(this.labelDescricaoContato, g);
		g.gridx = 0;
		g.gridy = 2;
		g.weighty = 1.0D;
		g.gridwidth = 5;
		g.fill = GridBagConstraints.BOTH;
		JScrollPane scroll = new JScrollPane(this.tableContatos);
		scroll.setPreferredSize(new Dimension(100, 40));
		this.panelContatos.add(scroll, g);
		g.gridy = 3;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weighty = 0.0D;
		this.panelContatos.add(this.destinosProibidos, g);

		// The older-contacts tab holds the detail strip on top and the grid below, taking the
		// remaining height.
		GridBagConstraints cTemp = new GridBagConstraints();
		cTemp.anchor = GridBagConstraints.WEST;
		cTemp.insets = i;
		cTemp.fill = GridBagConstraints.HORIZONTAL;
		cTemp.gridwidth = 6;
		cTemp.weightx = 1.0D;
		cTemp.gridx = 0;
		cTemp.gridy = 0;
		this.panelContatosOLD.setPreferredSize(new Dimension(50, 18));
		this.painelContatosOLD.add(this.panelContatosOLD, cTemp);
		cTemp.gridy = 1;
		cTemp.gridx = 0;
		cTemp.fill = GridBagConstraints.BOTH;
		cTemp.weighty = 1.0D;
		this.painelContatosOLD.add(this.scrollContatosOLD, cTemp);

		return p;
	}


	/**
	 * Attaches the listeners that validate and look up codes on focus loss, step between tabs, and
	 * handle the grid keys and dialog buttons. It also fills the sex and gender combos.
	 */
	public void jbInit() throws Exception {

		// When leaving the indicação combo for a component outside the checkbox column, for C, the
		// Endereço tab is selected and focus is put on the street field.
		this.comboIndicacao.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// checkMalaDireta's parent is the checkbox column in the clinical layout, so
				// moving into that column does not trigger the tab jump.
				if (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() != checkMalaDireta.getParent() && tipoPaciente.equalsIgnoreCase("C")) {
						tabbedSouth.setSelectedIndex(1);
						// Focus is requested after the tab switch has been processed; asking at
						// once could leave focus on a component from the tab just hidden.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								txtEndereco.grabFocus();
							}
						});
					}
			}
		});

		// Same tab jump for V, triggered when leaving the payer CPF, the last field of the animal
		// Adicionais tab.
		this.textCpfPagador.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() != checkMalaDireta.getParent() && tipoPaciente.equalsIgnoreCase("V")) {
						tabbedSouth.setSelectedIndex(1);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								txtEndereco.grabFocus();
							}
						});
					}
			}
		});

		// Leaving the contact phone, the last address field, for another panel opens
		// Convênio/Médico (tab 2) and focuses the convênio code.
		this.txtFoneContato.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() != txtFoneContato.getParent()) {
					tabbedSouth.setSelectedIndex(2);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							txtCodConvenio.grabFocus();
						}
					});
				}
			}
		});

		// Same jump from the cobrança contact phone, comparing its target with txtFoneContato's
		// parent.
		this.txtFoneContatoCob.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() != txtFoneContato.getParent()) {
						tabbedSouth.setSelectedIndex(2);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								txtCodConvenio.grabFocus();
							}
						});
					}
			}
		});

		// Recomputes the age whenever the birth date loses focus; passing the event lets
		// calculaIdade skip the warning on temporary focus loss.
		txtDataNasc.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				calculaIdade(e);
			}

		});

		// A disabled age field that somehow gets focus passes it on at once.
		this.txtIdade.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (txtIdade.isFocusOwner() && !txtIdade.isEnabled())
					txtIdade.transferFocus();
			}

			// Empty text and temporary focus loss are ignored. Otherwise an age above 150 is
			// refused with a warning and focus returns to the field.
			public void focusLost(FocusEvent e) {
				if (Funcoes.textoVazio(txtIdade) || e.isTemporary())
					return;

				// The field is an integer field, so its text is parsed directly.
				if (!isIdadeValida(Integer.parseInt(txtIdade.getText()))) {
					Funcoes.mensagem(Paciente.this, "A idade informada é inválida.", Funcoes.MENSAGEM_AVISO);
					txtIdade.selectAll();
					ScreenUtil.requisitarFoco(txtIdade);
					return;
				}
			}
		});

		// Adds or updates a medication row from the entry fields, then clears them and returns
		// focus to the code field.
		this.bOKMedicamento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With the dosage parameter on, an empty dosage stops here with an error before
				// anything else.
				if (ParametrosGerais.getObrigaDosagem() && Funcoes.textoVazio(txtDosagem.getText())) {
					Funcoes.mensagem(Paciente.this, "Dosagem não informada", Funcoes.MENSAGEM_ERRO);
					txtDosagem.grabFocus();
					return;
				}
				// A row is written only for a filled code whose lookup did not give "Não
				// cadastrado".
				if (!Funcoes.textoVazio(txtCodMedicamento.getText()) && !txtDescMedicamento.getText().equals("Não cadastrado")) {
					int localizado = modeloMed.localizar(0, txtCodMedicamento.getText());
					// Accepted when the code is not yet in the grid (-1) or is found only on the
					// row being edited. Example: editing row 2 whose code is in row 2 updates it;
					// typing a code that already sits in row 0 writes nothing, though the fields
					// are still cleared.
					if (localizado < 0 || localizado > -1 && localizado == linhaAlteradaMedicamento) {
						if (linhaAlteradaMedicamento > -1) {
							modeloMed.setValueAt(txtCodMedicamento.getText(), linhaAlteradaMedicamento, 0);
							modeloMed.setValueAt(txtDescMedicamento.getText(), linhaAlteradaMedicamento, 1);
							modeloMed.setValueAt(txtDosagem.getText(), linhaAlteradaMedicamento, 2);
							linhaAlteradaMedicamento = -1;
						} else
							modeloMed.addLine(new String[] { txtCodMedicamento.getText(), txtDescMedicamento.getText(), txtDosagem.getText() });
					}
					// The fields are cleared even when the row was refused as a duplicate.
					txtCodMedicamento.clear();
					txtDescMedicamento.clear();
					txtDosagem.clear();
				}
				txtCodMedicamento.grabFocus();
			}
		});

		// Adds a contact, or replaces the one with the same code, from the entry line. It keeps
		// the contatos list and the grid row in step by code.
		this.buttonOKContato.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Continues only after a lookup has filled a name that is not "Não cadastrado".
				if (!Funcoes.textoVazio(labelDescricaoContato.getText()) && !labelDescricaoContato.getText().equals("Não cadastrado")) {
					int alterandoLinha = -1;
					contatoSelecionado = new ContatoAlimento();
					contatoSelecionado.setCodigo(Integer.parseInt(textCodigoContato.getText()));
					contatoSelecionado.setInserir(true);
					contatoSelecionado.setNome(labelDescricaoContato.getText());
					contatoSelecionado.setResponsavel(false);
					contatoSelecionado.setEndereco(((ObjetoComboEndereco) comboEnderecoContato.getSelectedItem()).getCodigo());
					boolean isExcluido = false;
					// Looks for an entry with the same code. Found: the new object replaces it,
					// keeps its Resp. value and is flagged alterar unless the old one was new.
					// Example: re-adding a loaded contact that was deleted replaces the excluded
					// entry with one flagged inserir and alterar, and a new row is appended.
					for (int i = 0; i < contatos.size(); i++) {
						ContatoAlimento con = contatos.get(i);
						if (con.getCodigo() != contatoSelecionado.getCodigo())
							continue;
						isExcluido = con.isExcluir();
						if (!con.isInserir())
							contatoSelecionado.setAlterar(true);
						contatoSelecionado.setResponsavel(con.isResponsavel());
						contatos.set(i, contatoSelecionado);
						alterandoLinha = i;
						break;
					}
					// A live match only updates name, address text and entity cells in place and
					// keeps the Resp. cell.
					if (alterandoLinha > -1 && !isExcluido) {
						// A linha da tabela é achada pelo código, pois contatos guarda também os excluídos
						alterandoLinha = modeloContatos.localizar(COLUNA_CONTATO_CODIGO, String.valueOf(contatoSelecionado.getCodigo()));
						modeloContatos.setValueAt(contatoSelecionado.getNome(), alterandoLinha, 1);
						modeloContatos.setValueAt(Tipos.tipoContatoEndereco(contatoSelecionado.getEndereco()),
								alterandoLinha, 2);
						modeloContatos.setValueAt(dadosEntidade, alterandoLinha, 4);
						tableContatos.setRowSelectionInterval(alterandoLinha, alterandoLinha);
					} else {
						// When an excluded entry was replaced, it is already in the list, so only
						// new codes are appended here.
						if (!isExcluido) {
							contatos.add(contatoSelecionado);
						}
						// New rows start with Resp. false and carry the current dadosEntidade in
						// the hidden cell; the new row is then selected.
						modeloContatos.addLine(new Object[] { new Integer(contatoSelecionado.getCodigo()),
								contatoSelecionado.getNome(),
								Tipos.tipoContatoEndereco(contatoSelecionado.getEndereco()),
								new Boolean(false), dadosEntidade });
						tableContatos.setRowSelectionInterval(modeloContatos.getRowCount() - 1,
								modeloContatos.getRowCount() - 1);
					}
				}
				// Reset in every case, so a refused entry leaves the line empty and focus back on
				// the code.
				contatoSelecionado = null;
				textCodigoContato.clear();
				labelDescricaoContato.setText("");
				ScreenUtil.requisitarFoco(textCodigoContato);

			}
		});

		// Delete asks for confirmation, and only YES_OPTION goes on. Entries added in this
		// session are dropped from the list outright. Loaded entries are only flagged excluir, so
		// they remain in contatos but leave the table. Entries already flagged are skipped when
		// matching the code.
		this.tableContatos.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (tableContatos.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
					if (Funcoes.mensagem(Paciente.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION)
						return;
					else {
						int cod = (Integer) tableContatos.getValueAt(tableContatos.getSelectedRow(), 0);
						for (int i = 0; i < contatos.size(); i++) {
							if (!contatos.get(i).isExcluir() && cod == contatos.get(i).getCodigo()) {
								if (contatos.get(i).isInserir())
									contatos.remove(i);
								else
									contatos.get(i).setExcluir(true);
								modeloContatos.removeLine(tableContatos.getSelectedRow());
								return;
							}
						}
						return;
					}
				}
				// Space loads the first contact in contatos with that row's code into the entry
				// line for editing.
				if (tableContatos.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_SPACE) {
					int cod = (Integer) tableContatos.getValueAt(tableContatos.getSelectedRow(), 0);
					for (int i = 0; i < contatos.size(); i++) {
						if (cod == contatos.get(i).getCodigo()) {
							alteraContato(i);
							return;
						}
					}
				}
			}
		});

		// Edits in column 3, the Boolean set to false on new rows, are forwarded with the contact
		// matched to that table row's code.
		modeloContatos.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE && e.getColumn() == 3) {
					ContatoAlimento c = contatoDaLinha(e.getFirstRow());
					if (c != null)
						modificarResponsavelContato(c, e.getFirstRow());
				}
			}
		});

		// The photo reacts only while inserting or editing. A right click opens the photo menu;
		// any other click opens an image chooser.
		labelFoto.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if ((getStatus() == 2 || getStatus() == 3) && e.getButton() == MouseEvent.BUTTON3) {
					menuFoto.show(labelFoto, e.getX(), e.getY());
				} else if (getStatus() == 2 || getStatus() == 3) {
					JFileChooser file = ComponenteFactory.novoJFileChooser();
					file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
					if (file.showOpenDialog(Paciente.this) == JFileChooser.APPROVE_OPTION)
						colocaFoto(file.getSelectedFile().getAbsolutePath());
				}
			}
		});

		// Clears both copies of the photo and puts the placeholder back, so salvar writes an empty
		// pac_foto.
		this.menuRemoveFoto.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				fotoPaciente = null;
				labelFoto.setFotoPaciente(null);
				labelFoto.setBorder(new TitledBorder(""));
				labelFoto.setIcon(null);
				labelFoto.setText("<html><div align=center>Clique para <br>adicionar <br>imagem</div></html>");
			}

		});

		// Same chooser and image filter as a plain left click on the label.
		this.menuAlteraFoto.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				JFileChooser file = ComponenteFactory.novoJFileChooser();
				file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif", "png"));
				if (file.showOpenDialog(Paciente.this) == JFileChooser.APPROVE_OPTION)
					colocaFoto(file.getSelectedFile().getAbsolutePath());
			}

		});
		
		// The menu opens just below the button, with the Imprimir item matched to the button's
		// size.
		buttonCarteira.addActionListener(action -> {
			itemImprimir.setPreferredSize(new Dimension(buttonCarteira.getWidth(), buttonCarteira.getHeight()));
			menuCarteira.show(buttonCarteira.getParent(), buttonCarteira.getX(), buttonCarteira.getY() + buttonCarteira.getHeight());
		});

		// Opens the web-password dialog for this code, passing the mobile and WhatsApp numbers,
		// e-mail, and the three send permissions. Without a dialog instance only the current
		// password is shown.
		this.buttonSenhaWeb.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String celularWhatsapp[] = {txtCelular.getText(), txtCelularWhatsApp.getText() };
				SenhaWeb senha = SenhaWeb.novaInstancia(getTopLevelAncestor(), getCodigoFilial(), txtCodigo.getText(), celularWhatsapp, 
				        Acesso.getAcesso(ACESSO_ENVIAR_EMAIL_SENHA_WEB), 
                        Acesso.getAcesso(ACESSO_ENVIAR_SMS_SENHA_WEB), 
                        Acesso.getAcesso(ACESSO_ENVIAR_WPP_SENHA_WEB), txtEmail.getText());
		        // The current password is handed in; it is taken back only when the user pressed
		        // Save.
		        if (senha != null) {		            
		            senha.setSenha(senhaWeb);
		            senha.setVisible(true);		            
		            if (senha.getSalvarPressionado())
		                senhaWeb = senha.getSenha();
		            
		            // Each send path that the user asked for saves the record first, keeping the
		            // form filled, and then writes its send log.
		            enviarSMS(senha);
		            enviarWhatsapp(senha);
		            
		            senha = null;		       
		            // Restores the normal clear-after-save behaviour for later saves.
		            limparTela = true;
		        } else {    
		            Funcoes.mensagem(getTopLevelAncestor(), "Senha web: " + senhaWeb, Funcoes.MENSAGEM_COMUM);
		        }
			}

            // Takes the dialog's password even without Save, because the SMS must carry the
            // password that is stored.
            private void enviarSMS(SenhaWeb senha) {
                if (senha.isEnviarSms()) {
                    senhaWeb = senha.getSenha();
                    limparTela = false;
                    salvar();
                    senha.criarLogSms();
                }
            }

            private void enviarWhatsapp(SenhaWeb senha) {
                if (senha.isEnviarWhatsapp()) {
                    senhaWeb = senha.getSenha();
                    limparTela = false;
                    salvar();
                    senha.criarLogWhatsapp();
                }
            }
		});

		// With the empty-sex parameter a blank entry is added first, ahead of Feminino and
		// Masculino.
		if (ParametrosGerais.isSexoVazio())
			comboSexo.addItem("");
		// Adds Feminino and Masculino and selects the default; the gender combo is then filled
		// from identidadegenero.
		setSexoPadrao(true);
		setGeneroPadrao(true);
		// Changing sex or leaving the combo re-evaluates the D.U.M. fields.
		comboSexo.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				habilitaDUM();
			}
		});
		comboSexo.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				habilitaDUM();
			}
		});

		// After a date is picked the age is not recomputed here, only the age field's enabled
		// state.
		this.bBuscaDataNasc.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(txtDataNasc, bBuscaDataNasc, painelCentral, true);
				habilitaIdade();
			}

		});

		this.bBuscaDUM.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				Funcoes.mostraData(txtDUM, bBuscaDUM, painelCentral, true);
			}

		});

		this.bBuscaBairro.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaBairro();
			}

		});

		// After a CEP search, the cobrança fields are filled from it only while the cobrança
		// street is still empty.
		this.bBuscaCep.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				CEP.buscarCEP(comboTipoLogradouro, txtCEP, txtEndereco, txtCodCidade, txtDescCidade, txtCodBairro, txtDescBairro, Paciente.this);
				// replicaDadosDoCEP also copies field by field only into empty cobrança fields.
				if (Funcoes.textoVazio(txtEnderecoCob.getText()))
					replicaDadosDoCEP();
			}

		});

		this.bBuscaCepCob.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				CEP.buscarCEP(comboTipoLogradouroCobranca, txtCEPCob, txtEnderecoCob, txtCodCidadeCob, txtDescCidadeCob, txtCodBairroCob, txtDescBairroCob, Paciente.this);
			}

		});

		this.bBuscaCidade.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaCidade();
			}

		});

		this.bBuscaBairroCob.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaBairroCobranca();
			}

		});

		this.bBuscaCidadeCob.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaCidadeCobranca();
			}

		});

		this.bBuscaMedicamento.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaMedicamento();
			}

		});

		this.bBuscaConvenio.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaConvenio();
			}

		});

		this.bBuscaMedico.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaMedico();
			}

		});

		this.bBuscaEspecie.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaEspecie();
			}

		});

		this.bBuscaRaca.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaRaca();
			}

		});

		this.bBuscaEmpresa.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				buscaEmpresa();
			}

		});
		
		// The dialog receives the current color so it can offer ethnicity for indigenous color;
		// codes change only when it returns OK.
		this.buttonNacionalidade.addActionListener(new java.awt.event.ActionListener() {
			
		    @Override
			public void actionPerformed(ActionEvent e) {
				NacionalidadeEtniaIndigena nacionalidade = NacionalidadeEtniaIndigena.novaInstancia(getTopLevelAncestor(), (RacaCorPaciente) comboCor.getSelectedItem());
				nacionalidade.setCodNacionalidade(getCodNacionalidade());
				nacionalidade.setCodEtnia(getCodEtnia());
				nacionalidade.setVisible(true);
                if (nacionalidade.getOK()) {
                    setCodNacionalidade(nacionalidade.getCodNacionalidade());
                    setCodEtnia(nacionalidade.getCodEtnia());
                }
			}

		});

		// Runs the duplicate-name check for C only, on the default filial, and not when focus went
		// to a button.
		this.txtNome.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (!(e.getOppositeComponent() instanceof JButton) && 
					Variaveis.filialPadrao.equalsIgnoreCase(textFilial.getText()) && 
					Variaveis.tipoFilialPadrao.equalsIgnoreCase("C")) {
					buscaPacientePeloNome();
				}
			}

		});

		// Every focus loss runs the duplicate-CPF check; it needs a valid CPF and the busca-CPF
		// parameter.
		this.txtCPF.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				buscaPacientePeloCPF();
			}

		});
		
		// Validates a filled SUS card unless focus is moving to Save or Cancel, which run their
		// own checks.
		this.txtCartaoSus.addFocusListener(new java.awt.event.FocusAdapter() {			
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary() && !Funcoes.textoVazio(txtCartaoSus.getText().trim()) && e.getOppositeComponent() != botaoSalvar && e.getOppositeComponent() != botaoCancelar)
                    validaCartaoSUS();
            }
        });
		
		// Duplicate check for the A document field: when the busca-CPF parameter is on and the
		// document is valid, it looks for another patient with the same pac_cnpj in this filial.
		this.txtCNPJ.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// Passed to limparCampos as false, so the header panel is cleared too before the
				// existing record is loaded.
				Boolean isEdicao = false;				
                if (!Funcoes.textoVazio(txtCNPJ.getText().trim()) && ValidaDoc.checkDoc(txtCNPJ.getText(), 7) && ParametrosGerais.getBuscaCPF()) {
                    try {
                        Statement st = Conexao.getStatement();
                        StringBuilder buf = new StringBuilder("select pac_codigo, pac_nome from paciente "); 
                        buf.append(" where fil_codigo=").append(getCodigoFilial());
						buf.append(" and pac_cnpj=").append(StringUtil.textoDBEscape(txtCNPJ.getText()));
                        ResultSet rs = null;
                        try {
                            rs = Conexao.executeQuery(st, buf.toString());
                            // In insert mode any hit is a duplicate; in edit mode only a different
                            // patient code counts.
                            if (rs != null && rs.next() && (getStatus() == 2 || rs.getInt("pac_codigo") != Integer.parseInt(txtCodigo.getText()))) {
								int opcao = Funcoes.mensagem(Paciente.this, "Paciente já cadastrado com o código " + rs.getString("pac_codigo") + "\n" + "(" + rs.getString("pac_nome") + ")\nDeseja alterar o CNPJ digitado?\nClique [Sim] para alterar o CNPJ e clique [Não] para localizar o paciente já cadastrado", Funcoes.MENSAGEM_PERGUNTA);
								// The field is cleared for both answers, so Sim leaves it empty
								// for a new value.
								txtCNPJ.clear();
								// NO_OPTION ("Não") replaces the form content with the existing
								// patient: fields are cleared first, then the found code is
								// loaded.
								if (opcao == JOptionPane.NO_OPTION) {
									limparCampos(isEdicao);
                                    txtCodigo.setText(rs.getString("pac_codigo"));
                                    buscaDadosPaciente(txtCodigo.getText(), ACESSO_LAB_APOIO, false);
								}
								ScreenUtil.requisitarFoco(txtCNPJ);
                            }
                        } finally {
                            if (rs != null)
                                rs.close();
                        }
                        // The statement is closed only on the normal path; an exception goes
                        // straight to the log.
                        Conexao.fecharStatement(st);
                    } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(Paciente.this, ex.getMessage(), ex.getStackTrace(), "Paciente: 2887");
                    }
                }
			}

		});

		// Looks up the bairro description case-insensitively. A found bairro is copied to the
		// cobrança fields when the cobrança code is empty.
		this.txtCodBairro.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtCodBairro.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							StringBuilder buf = new StringBuilder("select bai_descricao from bairro where fil_codigo = ");
							buf.append(getCodigoFilial());
							buf.append(" and upper(bai_codigo)=upper(").append(txtCodBairro.getTextDBEscape()).append(") ");
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
								txtDescBairro.setText(rs.getString("bai_descricao"));
							else
								txtDescBairro.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							// On SQL failure the screen is returned to status 1 and fields are
							// disabled, dropping the entry in progress.
							Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						} finally {
							Conexao.fecharStatement(st);
						}
					}
				}
				// Also runs when the code is empty, and then copies the current description as
				// well.
				if (!txtDescBairro.getText().equals("Não cadastrado") && txtCodBairroCob.getText().trim().length() <= 0) {
					txtCodBairroCob.setText(txtCodBairro.getText());
					txtDescBairroCob.setText(txtDescBairro.getText());
				}
			}

		});

		// Shows the city as "name (UF)"; a missing row shows "Não cadastrado", which validaCampos
		// rejects.
		this.txtCodCidade.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtCodCidade.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							StringBuilder buf = new StringBuilder("select cid_nome, cid_uf from cidades where fil_codigo = ");
							buf.append(getCodigoFilial());
							buf.append(" and cid_codigo = ");
							// The code field is an integer field, so it is parsed and appended as
							// a number.
							buf.append(Integer.parseInt(txtCodCidade.getText().trim()));
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
								txtDescCidade.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
							else
								txtDescCidade.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						} finally {
							Conexao.fecharStatement(st);
						}
					}
				}
				// A found city is copied to the cobrança fields only while the cobrança city code
				// is empty.
				if (!txtDescCidade.getText().equals("Não cadastrado") && txtCodCidadeCob.getText().trim().length() <= 0) {
					txtCodCidadeCob.setText(txtCodCidade.getText());
					txtDescCidadeCob.setText(txtDescCidade.getText());
				}
			}

		});

		// Fills the medication name through DBUtil.getDescricao with a filter on filial and code.
		this.txtCodMedicamento.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtCodMedicamento.getText().trim().length() > 0) {
					try {
						StringBuilder buf = new StringBuilder("fil_codigo = ");
						buf.append(getCodigoFilial());
						buf.append(" and mto_codigo = ");
						buf.append(Integer.parseInt(txtCodMedicamento.getText().trim()));
						txtDescMedicamento.setText(DBUtil.getDescricao("select mto_descricao from medicamentos", buf.toString(), "mto_descricao"));
					} catch (SQLException sqlex) {
						Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
						setStatus(1);
						controlaCampos();
					}
				}
			}

		});

		// Looking up even an unchanged code refreshes the mask and the prohibited check.
		this.txtCodConvenio.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodConvenio.getText()))
					buscaDadosConvenio();
			}

		});

		// Leaving the UF combo looks up the doctor by conselho, CRM and UF. Unless the result is
		// "Não cadastrado", focus then moves on to the Medicamento tab.
		this.comboMedico.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodMedico.getText())) {				
					try {
						StringBuilder buf = new StringBuilder("fil_codigo = ");
						buf.append(getCodigoFilial());
						// Conselho, CRM and UF are escaped text values; the CRM is compared in
						// upper case on both sides.
						buf.append(" and med_conselho = ").append(StringUtil.textoDBEscape(comboConselho.getSelectedItem().toString()));
						buf.append(" and upper(med_crm) = upper(").append(txtCodMedico.getTextDBEscape()).append(") ");
						buf.append(" and med_uf = ").append(StringUtil.textoDBEscape(comboMedico.getSelectedItem().toString()));
						txtDescMedico.setText(DBUtil.getDescricao("select med_nome from medico", buf.toString(), "med_nome"));
					} catch (SQLException sqlex) {
						Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
						setStatus(1);
						controlaCampos();
					}
				}
				// An empty description still moves on, so a doctor can be skipped; only an unknown
				// one keeps focus on this tab.
				if (e.getOppositeComponent() != null && e.getOppositeComponent().getParent() != comboMedico.getParent() &&
					(Funcoes.textoVazio(txtDescMedico.getText()) || !txtDescMedico.getText().equals("Não cadastrado"))) {
						tabbedSouth.setSelectedIndex(3);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								txtCodMedicamento.grabFocus();
							}
						});
					}
			}

		});

		// Cobrança bairro lookup, case-insensitive like the main one, without copying anything
		// back.
		this.txtCodBairroCob.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtCodBairroCob.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							StringBuilder buf = new StringBuilder("select bai_descricao from bairro where fil_codigo = ");
							buf.append(getCodigoFilial());
							buf.append(" and upper(bai_codigo) = upper(").append(txtCodBairroCob.getTextDBEscape()).append(") ");
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
								txtDescBairroCob.setText(rs.getString("bai_descricao"));
							else
								txtDescBairroCob.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						} finally {
							Conexao.fecharStatement(st);
						}
					}
				}
			}

		});

		// Cobrança city lookup, shown as "name (UF)" like the main one.
		this.txtCodCidadeCob.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtCodCidadeCob.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							StringBuilder buf = new StringBuilder("select cid_nome, cid_uf from cidades where fil_codigo = ");
							buf.append(getCodigoFilial());
							buf.append(" and cid_codigo = ");
							buf.append(Integer.parseInt(txtCodCidadeCob.getText().trim()));
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
								txtDescCidadeCob.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
							else
								txtDescCidadeCob.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						} finally {
							Conexao.fecharStatement(st);
						}
					}
				}
			}

		});

		// An empty espécie code clears its description; a filled one is looked up in this filial.
		this.txtCodEspecie.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtCodEspecie.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							StringBuilder buf = new StringBuilder("select epc_descricao from especie where fil_codigo = ");
							buf.append(getCodigoFilial());
							buf.append(" and epc_codigo = ").append(Integer.parseInt(txtCodEspecie.getText().trim()));
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
								txtDescEspecie.setText(rs.getString("epc_descricao"));
							else
								txtDescEspecie.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						} finally {
							Conexao.fecharStatement(st);
						}
					}
				} else
					txtDescEspecie.setText("");
			}

		});

		// A raça needs an espécie that exists, since the raca table is keyed by filial, espécie
		// and raça.
		this.txtCodRaca.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				// Without a valid espécie the raça code is dropped and focus goes to the espécie
				// field.
				if (txtCodRaca.getText().trim().length() > 0 && (txtCodEspecie.getText().trim().length() == 0 || txtDescEspecie.getText().equalsIgnoreCase("Não cadastrado"))) {
					Funcoes.mensagem(Paciente.this, "Selecione uma espécie antes de selecionar uma raça", Funcoes.MENSAGEM_AVISO);
					txtCodRaca.setText("");
					ScreenUtil.requisitarFoco(txtCodEspecie);
				} else if (txtCodRaca.getText().trim().length() > 0) {
					Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							StringBuilder buf = new StringBuilder("select rac_descricao from raca where fil_codigo = ");
							buf.append(getCodigoFilial());
							buf.append(" and epc_codigo = ");
							buf.append(Integer.parseInt(txtCodEspecie.getText().trim()));
							buf.append(" and rac_codigo = ");
							buf.append(Integer.parseInt(txtCodRaca.getText().trim()));
							ResultSet rs = Conexao.executeQuery(st, buf.toString());
							if (rs.next())
								txtDescRaca.setText(rs.getString("rac_descricao"));
							else
								txtDescRaca.setText("Não cadastrado");
						} catch (SQLException sqlex) {
							Funcoes.mensagem(Paciente.this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
							setStatus(1);
							controlaCampos();
						} finally {
							Conexao.fecharStatement(st);
						}
					}
				} else
					txtDescRaca.setText("");
			}

		});

		// Delete removes the selected medication row after confirmation (YES_OPTION). Space loads
		// it for editing.
		this.tableMedicamento.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (tableMedicamento.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_DELETE) {
					if (Funcoes.mensagem(Paciente.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION)
						return;
					else
						modeloMed.removeLine(tableMedicamento.getSelectedRow());				
				} else if (tableMedicamento.getSelectedRow() > -1 && e.getKeyCode() == KeyEvent.VK_SPACE) {
					alteraMedicamento(tableMedicamento.getSelectedRow());
				}
			}
		});

		// Double-clicking a medication row loads it for editing, like the Space key.
		this.tableMedicamento.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (tableMedicamento.getSelectedRow() > -1 && e.getClickCount() == 2) {
					alteraMedicamento(tableMedicamento.getSelectedRow());
				}
			}
		});	
				
		// Validates the company code typed in the Adicionais tab: it must be an entity of type
		// "E".
		this.txtCodEmpresa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// An empty code clears the name, so the saved ent_codempresa is empty too.
				if (txtCodEmpresa.getText().isEmpty()) { 
					txtDescEmpresa.clear();
					return;
				}
				
				EntidadeBean entidade = null;
				try {
					// Looked up in the filial field's value; a lookup failure shows "Não
					// cadastrado".
					entidade = (EntidadeBean) new EntidadeService().get(textFilial.getText(), txtCodEmpresa.getText());
				} catch (Exception e1) {
					txtDescEmpresa.setText("Não cadastrado");
					return;
				}
				
				// An entity of another type is treated as not registered. The caret goes back to
				// the start so long names show their beginning.
				if (entidade != null && entidade.getTipo().equalsIgnoreCase("E")) {
					txtDescEmpresa.setText(entidade.getFantasia());
					txtDescEmpresa.setCaretPosition(0);
				} else {
					txtDescEmpresa.setText("Não cadastrado"); 
				}
			}
		});
		
		// The street, number and complement are copied to the cobrança fields on focus loss, but
		// only while those are empty, so a typed cobrança address is never overwritten.
		this.txtEndereco.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtEnderecoCob.getText().trim().length() <= 0) {
					comboTipoLogradouroCobranca.setSelectedIndex(comboTipoLogradouro.getSelectedIndex());
					txtEnderecoCob.setText(txtEndereco.getText());
				}
			}

		});

		this.txtNumero.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtNumeroCob.getText().trim().length() <= 0)
					txtNumeroCob.setText(txtNumero.getText());
			}

		});

		this.txtComplemento.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (txtComplementoCob.getText().trim().length() <= 0)
					txtComplementoCob.setText(txtComplemento.getText());
			}

		});

		// F2 in the cobrança CEP runs the same CEP search, filling the cobrança fields.
		this.txtCEPCob.addKeyListener(new java.awt.event.KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					CEP.buscarCEP(comboTipoLogradouroCobranca, txtCEPCob, txtEnderecoCob, txtCodCidadeCob, txtDescCidadeCob, txtCodBairroCob, txtDescBairroCob, Paciente.this);
			}

		});

		// A filled cobrança CEP is checked only when focus moves to another field in the same
		// panel, so leaving for another tab skips it.
		this.txtCEPCob.addFocusListener(new java.awt.event.FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCEPCob) && e.getOppositeComponent() != null && 
					e.getOppositeComponent().getParent() == txtCEPCob.getParent()) {
					boolean validaCEP = CEP.cepValido(txtCEPCob);
					if (!validaCEP)
						ScreenUtil.requisitarFoco(txtCEPCob);
				}
			}
		});

		this.txtCEP.addKeyListener(new java.awt.event.KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					CEP.buscarCEP(comboTipoLogradouro, txtCEP, txtEndereco, txtCodCidade, txtDescCidade, txtCodBairro, txtDescBairro, Paciente.this);
			}

		});

		// Same rule for the main CEP; a valid CEP is then copied into the empty cobrança fields.
		this.txtCEP.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCEP) && e.getOppositeComponent() != null && 
					e.getOppositeComponent().getParent() == txtCEP.getParent()) {
					boolean validaCEP = CEP.cepValido(txtCEP);
					if (!validaCEP)
						ScreenUtil.requisitarFoco(txtCEP);
					else
						replicaDadosDoCEP();
				}
			}

		});

		// Each history button opens its dialog for the current filial and code; the dialog methods
		// check that a code exists.
		this.bVisualizarExamesRealizados.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				visualizarExamesRealizados();
			}
		});

		this.bRegistrarContato.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				registrarContato();
			}
		});

		this.bVisualizarRegistroContato.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				historicoContatoPaciente();
			}
		});

		this.bVisualizarEnvioEmailSMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				historicoEnvioEmailSMS();
			}
		});

		this.bVisualizarTermoConsentimento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				termoConsentimento();
			}
		});
	}

     
    /**
     * Copies each cobrança field from its main counterpart only when the cobrança one is empty.
     * Nothing is copied while the main CEP is empty.
     */
    private void replicaDadosDoCEP() {
        if (!Funcoes.textoVazio(txtCEP.getText())) {
            
            if (Funcoes.textoVazio(txtCEPCob.getText())) {
                txtCEPCob.setText(txtCEP.getText());
            }
            
            if (Funcoes.textoVazio(txtCodCidadeCob.getText())) {
                txtCodCidadeCob.setText(txtCodCidade.getText());
            }
            
            if (Funcoes.textoVazio(txtDescCidadeCob.getText())) {
                txtDescCidadeCob.setText(txtDescCidade.getText());
            }
            
            if (Funcoes.textoVazio(txtEnderecoCob.getText())) {
                txtEnderecoCob.setText(txtEndereco.getText());
            }
            
            if (Funcoes.textoVazio(txtNumeroCob.getText())) {
                txtNumeroCob.setText(txtNumero.getText());
            }
            
            if (Funcoes.textoVazio(txtCodBairroCob.getText())) {
                txtCodBairroCob.setText(txtCodBairro.getText());
            }
            
            if (Funcoes.textoVazio(txtDescBairroCob.getText())) {
                txtDescBairroCob.setText(txtDescBairro.getText());
            }
            
            if (Funcoes.textoVazio(txtComplementoCob.getText())) {
                txtComplementoCob.setText(txtComplemento.getText());
            }
        }
    }

    
    /**
     * Returns true without checking for filial type A or an empty card. An invalid card gets a
     * warning, opens tab 2 and selects the card text.
     */
    private boolean validaCartaoSUS() {
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") || Funcoes.textoVazio(txtCartaoSus.getText())) {
            return true;
        }
        // The card digits go through ValidaDoc.checkDoc with the trimmed text.
        boolean isValido = ValidaDoc.checkDoc(txtCartaoSus.getText().trim(), 3);
        if (!isValido) {
            Funcoes.mensagem(this, "O cartão nacional de saúde (Cartão SUS) informado é inválido.", Funcoes.MENSAGEM_AVISO);
            // Tab 2 is Convênio/Médico in the C and V layouts, where the card field sits.
            if (tabbedSouth.getSelectedIndex() != 2) {
                tabbedSouth.setSelectedIndex(2);
            }
            txtCartaoSus.selectAll();
            ScreenUtil.requisitarFoco(txtCartaoSus);
        }
        return isValido;
    }

    
    @Override
    public void ocultarBotoesParaIntegracao() {
        // Both buttons are shown first; Novo is then hidden unless a Cliente instance exists and
        // its station socket reports getSituacaoBloqueio() as true.
        botaoNovo.setVisible(true);
        botaoExcluir.setVisible(true);
        botaoNovo.setVisible(Cliente.getInstancia() != null && Cliente.getInstancia().getSocketEstacao().getSituacaoBloqueio());
    }

    
    /**
     * Loads one medication row into the entry fields and remembers the row, so the next OK updates
     * it in place.
     */
    private void alteraMedicamento(int linha) {
        linhaAlteradaMedicamento = linha;
        txtCodMedicamento.setText(modeloMed.getValueAt(linhaAlteradaMedicamento, 0).toString());
        txtDescMedicamento.setText(modeloMed.getValueAt(linhaAlteradaMedicamento, 1).toString());
        txtDosagem.setText(modeloMed.getValueAt(linhaAlteradaMedicamento, 2).toString());
        txtCodMedicamento.grabFocus();
    }

    
    /**
     * Loads a contact into the entry line and selects the address choice whose code matches. Focus
     * goes to the code field so the name lookup runs again on leaving it.
     */
    private void alteraContato(int linha) {
        contatoSelecionado = contatos.get(linha);
        textCodigoContato.setText(String.valueOf(contatoSelecionado.getCodigo()));
        labelDescricaoContato.setText(contatoSelecionado.getNome());
        for (int i = 0; i < comboEnderecoContato.getItemCount(); i++) {
            ObjetoComboEndereco o = (ObjetoComboEndereco) comboEnderecoContato.getItemAt(i);
            if (o.getCodigo().equals(contatoSelecionado.getEndereco())) {
                comboEnderecoContato.setSelectedIndex(i);
                break;
            }
        }
        ScreenUtil.requisitarFoco(textCodigoContato);
    }


     /**
      * Reloads the indicação list from indicacaopaciente; a statement of null leaves the combo as
      * it was.
      */
     private void preencheComboIndicacao() {
        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                ResultSet rs = Conexao.executeQuery(st, "select ind_codigo, ind_descricao from indicacaopaciente");
                // Cleared first so repeated calls do not duplicate entries.
                comboIndicacao.removeAllItems();
                // The blank first entry has a null code. buscaDadosPaciente starts its search at
                // index 1 so it never reads that null.
                comboIndicacao.addItem(new IndicacaoPaciente(null, ""));
                while (rs.next()) {
                    comboIndicacao.addItem(new IndicacaoPaciente(rs.getInt("ind_codigo"), rs.getString("ind_descricao")));
                }
            } catch (SQLException sqlex) {
                Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
                ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "Paciente");
            }
        }
    }


    /**
     * Loads name and matrícula mask of the typed convênio, refreshes dadosConvenio, and applies
     * the prohibited rule by status.
     */
    private void buscaDadosConvenio() {
           
        if (!Funcoes.textoVazio(txtCodConvenio.getText())) {
            Statement st = Conexao.getStatement();
            if (st != null) {
                // Uses a PreparedStatement on the statement's connection, binding filial and
                // convênio code; try-with-resources closes it.
                try (PreparedStatement ps = st.getConnection().prepareStatement(
                        "select con_fantasia, con_maskcart from convenios where fil_codigo= ? and con_codigo = ?")) {
                    ps.setObject(1, getCodigoFilial());
                    ps.setInt(2, Integer.parseInt(txtCodConvenio.getText().trim()));
                    ResultSet rs = ps.executeQuery();
                    // The typed matrícula is kept before the formatter changes and written back
                    // afterwards, so switching masks does not lose it.
                    String matricula = txtMatricula.getText();
                    if (rs.next()) {
                        lblDescConvenio.setText(rs.getString("con_fantasia"));
                        // A filled con_maskcart becomes a MaskFormatter; an invalid pattern only
                        // logs the error and leaves the old formatter.
                        if (!DBUtil.campoNull(rs.getString("con_maskcart")) && !Funcoes.textoVazio(rs.getString("con_maskcart"))) {
                            //altera a máscara de acordo com o convênio selecionado.
                            try {
                                txtMatricula.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter(rs.getString("con_maskcart"))));
                                txtMatricula.setText(matricula);
                            } catch (Exception ex) {
                                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Paciente");
                            }
                        } else {
                            // No mask on the convênio removes any formatter from an earlier
                            // lookup.
                            txtMatricula.setFormatterFactory(null);
                            txtMatricula.setText(matricula);
                        }
                    } else {
                        // An unknown code also removes the formatter; validaCampos then rejects
                        // the "Não cadastrado" text.
                        lblDescConvenio.setText("Não cadastrado");
                        //sem convênio, sem máscara.
                        txtMatricula.setFormatterFactory(null);
                        txtMatricula.setText(matricula);
                    }
                    // Clears any earlier prohibited warning before checking the new convênio.
                    lblDescConvenio.setAviso(null);
                    // Refreshed on every lookup so verificaConvenioProibido reflects the code just
                    // typed.
                    dadosConvenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), Integer.parseInt(txtCodConvenio.getText()));
                    //checa se o convênio é proibido
                    if (getStatus() == 2 && verificaConvenioProibido()) {
                        // In insert mode a prohibited convênio is refused at once and the code and
                        // name are cleared.
                        Funcoes.mensagem(this, "Convênio proibido", Funcoes.MENSAGEM_AVISO);
                        ScreenUtil.requisitarFoco(txtCodConvenio);
                        txtCodConvenio.clear();
                        lblDescConvenio.setText("");
                    } else if (getStatus() == 3 && verificaConvenioProibido()) {
                        // In edit mode it is only flagged on the label and kept; validaCampos lets
                        // the originally loaded code stay.
                        lblDescConvenio.setAviso("Convênio proibido");
                        lblDescConvenio.getAviso();
                        ScreenUtil.requisitarFoco(txtCodConvenio);
                    }
                } catch (SQLException | NumberFormatException sqlex) {
                    // A bad number or SQL error returns the screen to status 1, dropping the work
                    // in progress.
                    Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:", Funcoes.MENSAGEM_INFORMACAO);
                    setStatus(1);
                    controlaCampos();
                } finally {
                    Conexao.fecharStatement(st);
                }
            }
        } else {
            // An empty code removes the mask so any matrícula text is accepted.
            txtMatricula.setFormatterFactory(null);
        }
    }


    /**
     * Entry point for other screens: loads a patient by code, optionally hiding the names, and
     * records it as the patient being edited.
     */
    public void setPaciente(String codigo, boolean bloqueiaNomePessoa) {
        naoVisualizaNomePessoa = bloqueiaNomePessoa;
        // A null or empty code only sets the name-hiding flag.
        if (codigo != null && !Funcoes.textoVazio(codigo)) {
            buscaDadosPaciente(codigo, ACESSO_LAB_APOIO, bloqueiaNomePessoa);
            setCodigoPacienteEdicao(codigo);
        }
    }


    /**
     * The filial comes from the caller, so novo keeps the field and its button disabled
     * afterwards.
     */
    public void setFilial(String filial) {
        textFilial.setText(filial);
        filialAlterada = true;
    }


    /**
     * Remembers the loaded convênio code; validaCampos lets exactly this code through when it is
     * prohibited.
     */
    public void setCodConvenio(String textConvenio) {
        this.textConvenio = textConvenio;
    }


    public String getCodConvenio() {
        return this.textConvenio;
    }

    
    /**
     * True only when a convênio was looked up, it is flagged prohibited, and the user lacks
     * ACESSO_CONVENIO_PROIBIDO.
     */
    public boolean verificaConvenioProibido(){
        return dadosConvenio != null && dadosConvenio.getProibido() && !Acesso.getAcesso(ACESSO_CONVENIO_PROIBIDO);
    }


    public String getFilial() {
        return textFilial.getText();
    }


    /**
     * Only the first code given is kept; later calls change nothing while it is set.
     */
    public void setCodigoPacienteEdicao(String codigoPacienteEdicao) {

        // The medication snapshot is taken when the code is first stored, so it holds the grid as
        // loaded before any edit.
        if (Funcoes.textoVazio(this.codigoPacienteEdicao)) {
            this.codigoPacienteEdicao = codigoPacienteEdicao;

            setListaMedicamentos();

        }

    }


    public String getCodigoPacienteEdicao() {
        return codigoPacienteEdicao;
    }


    /*
     Este método guarda a lista de medicamentos
     existente ao iniciar as alterações
     */
    public void setListaMedicamentos() {

        // Fills the snapshot only once; later calls keep the first list.
        if (Funcoes.objectIsNull(listaMedicamentos)) {
            listaMedicamentos = new ArrayList<>();

            for (int x = 0; x < modeloMed.getRowCount(); x++) {

                ArrayList medicamento = new ArrayList();
                medicamento.add(modeloMed.getValueAt(x, 0));
                medicamento.add(modeloMed.getValueAt(x, 1));
                medicamento.add(modeloMed.getValueAt(x, 2));
                listaMedicamentos.add(medicamento);

            }

        }
    }


    public ArrayList getListaMedicamentos() {
        return listaMedicamentos;
    }


    /*
    this.listaMedicamentosModificados guarda a lista de medicamentos atual da tabela,
    se o paciente for o mesmo que está em edição
     */
    public void setListaMedicamentosModificados() {

        // Rebuilds the modified list only when the last saved code matches the patient being
        // edited.
        if (getCodigoPaciente() == Integer.parseInt(getCodigoPacienteEdicao())) {
            listaMedicamentosModificados = new ArrayList<>();

            for (int x = 0; x < modeloMed.getRowCount(); x++) {

                ArrayList medicamento = new ArrayList();
                medicamento.add(modeloMed.getValueAt(x, 0));
                medicamento.add(modeloMed.getValueAt(x, 1));
                medicamento.add(modeloMed.getValueAt(x, 2));
                listaMedicamentosModificados.add(medicamento);

            }

        }
    }


    public ArrayList getListaMedicamentosModificados() {
        return listaMedicamentosModificados;
    }


    /**
     * Age can be typed only when there is no valid birth date; with one, the age comes from
     * calculaIdade.
     */
    private void habilitaIdade() {

        // The unit combo follows the same enabled state.
        txtIdade.setEnabled(!Funcoes.verificaData(txtDataNasc.getText()));
        comboIdade.setEnabled(txtIdade.isEnabled());
        //modifica a cor da texto do componente para ficar idêntico a um JTextField normal
        txtIdade.setDisabledTextColor(txtDataNasc.getForeground());

    }

    /**
     * Loads one patient into every field, grid and list of this screen. On a hit it switches to
     * status 3; when edit mode finds nothing, the screen returns to status 1.
     */
    private void buscaDadosPaciente(String codigo, boolean acessoLabApoio, boolean bloqueiaNomePessoa){
        // The code is put in the field first; everything below reads it from there.
        this.txtCodigo.setText(codigo);
        ConvenioService convenioService = new ConvenioService();
		// Two statements because the destinations query runs while rsP from the first is still
		// being read, and a JDBC Statement keeps only one ResultSet open at a time.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try{
			// Without a connection nothing is loaded; the finally block still closes the
			// statements.
			if (st==null){
				return;
			}
			// A non-numeric code throws here and ends in the catch with only a log message.
			long codigoPaciente = Long.parseLong(this.txtCodigo.getText().trim());
			
			StringBuilder buf = new StringBuilder();
			buf.append("select a.pac_codigo, a.pac_nome, a.pac_nomesocial, a.pac_sexo, coalesce(a.pac_genero, 0) as codigoGenero, ige.ige_descricao as descricaoGenero, a.pac_datanasc, a.pac_vip, a.pac_grpsangue, a.pac_fatorrh, a.pac_fatordu, a.pac_cor, a.pac_observ, ");
			buf.append("a.pac_dadoclinico, a.pac_peso, a.pac_altura, a.pac_matricconv, a.pac_titularconv, a.pac_profissao, a.pac_fumante, a.pac_diabetico, a.pac_rg, ");
			buf.append("a.pac_cpf, a.pac_pai, a.pac_mae, a.pac_estcivil, a.pac_numfilho, a.pac_passaporte, a.pac_datahora, a.pac_dum, a.pac_fax, a.pac_celular, a.pac_fonecomercial, a.pac_fone, a.pac_complemento,");
			buf.append("a.pac_senhaweb, a.usr_codigo, a.pac_codigoapoiado, a.pac_tipopessoa, a.pac_validadecarteira, a.pac_nomeplano, a.pac_cartaosus, a.pac_prontuario, ");
			buf.append("a.pac_endereco, a.pac_numeroendereco, a.pac_tipologradouroendereco, a.pac_email, a.pac_anomes, a.pac_idade, a.pac_foto, a.pac_cep, a.pac_nomecontato, a.pac_fonecontato, a.bai_codigo, b.bai_descricao, ");
			buf.append("a.cid_codigo, c.cid_nome, c.cid_uf, a.con_codigo, d.con_fantasia, a.med_conselho, a.med_crm, a.med_uf, e.med_nome, a.pac_maladireta, ");	
			buf.append("a.pac_labapoio, a.pac_conectalabapoio, a.pac_apoiosemetiqueta, a.pac_apoiomudamodelo, a.lay_codigoapoio, a.pac_diasapoio, a.pac_emailnaoinformado, ");
			buf.append("a.pac_datahoraalteracao, a.usr_codalteracao, a.pac_proibido, a.pac_proibidoweb, a.pac_digital, a.pac_nomepagador, a.pac_cpfpagador, a.pac_pontoreferencia, coalesce(a.pac_bloquearpushapp, false) as pac_bloquearpushapp, coalesce(a.pac_bloquearwhatsapp, false) as pac_bloquearwhatsapp, ");
			buf.append("a.pac_procedencia, pac_bloquearsms, pac_bloquearemail, pac_origemapoio, a.pac_responsavel, a.pac_cpfresponsavel, a.pac_incapacitado, a.pac_rgnaoinformado, a.nli_codigo, a.ein_codigo ");
			// Type-specific columns are added to the select; the reads further down are guarded by
			// the same tipoPaciente tests, so a column is read only when selected.
			if (tipoPaciente.equalsIgnoreCase("A")){
				buf.append(", a.bai_codigocobranca, f.bai_descricao as bai_descricaocobranca, a.cid_codigocobranca, g.cid_nome as cid_nomecobranca, g.cid_uf as cid_ufcobranca, a.pac_enderecocobranca, a.pac_tipologradouroendcobranca, a.pac_numeroenderecocobranca, a.pac_complementocobranca, a.pac_cepcobranca, a.pac_fonecobranca, ");
				buf.append("a.pac_responsavelcobranca, a.pac_razaosocial, a.pac_cnpj, a.pac_ie, a.pac_sif, ");			
				buf.append("a.cel_codigo, l.cel_descricao ");
			} else if (tipoPaciente.equalsIgnoreCase("V")){
				buf.append(", a.pac_proprietario, a.epc_codigo, a.rac_codigo, h.epc_descricao, i.rac_descricao, a.pac_pelagem ");
				buf.append(", a.pac_imprimircarteira, a.pac_dataimpressaocarteira, a.usr_codimpressaocarteira ");
			} else if (tipoPaciente.equalsIgnoreCase("C")){
				buf.append(", a.pac_imprimircarteira, a.pac_dataimpressaocarteira, a.usr_codimpressaocarteira, a.pac_obscoleta ");
				buf.append(", j.ind_codigo, j.ind_descricao, a.ent_codempresa, k.ent_fantasia, a.pac_whatsapp  ");				
			}
			// Lookup tables are left-joined so a missing bairro, city, convênio, doctor or stock
			// cell still returns the patient with null names.
			buf.append("from paciente a ");
			buf.append("left join bairro b on a.fil_codigo = b.fil_codigo and a.bai_codigo = b.bai_codigo ");
			buf.append("left join cidades c on a.fil_codigo = c.fil_codigo and a.cid_codigo = c.cid_codigo ");
			buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
			buf.append("left join medico e on a.fil_codigo = e.fil_codigo and a.med_conselho = e.med_conselho and a.med_crm = e.med_crm and a.med_uf = e.med_uf ");		
			buf.append("left join celulaestoque l on a.fil_codigo = l.fil_codigo and a.cel_codigo = l.cel_codigo ");
			// A null pac_genero joins as gender 0, and coalesce gives code 0 in codigoGenero.
			buf.append("left join identidadegenero ige on coalesce(a.pac_genero, 0) = ige.ige_codigo ");
			if (tipoPaciente.equalsIgnoreCase("A")){
		 		buf.append("left join bairro f on a.fil_codigo = f.fil_codigo and a.bai_codigocobranca = f.bai_codigo ");
		 		buf.append("left join cidades g on a.fil_codigo = g.fil_codigo and a.cid_codigocobranca = g.cid_codigo ");
			} else if (tipoPaciente.equalsIgnoreCase("V")){
				buf.append("left join especie h on a.fil_codigo = h.fil_codigo and a.epc_codigo = h.epc_codigo ");
				buf.append("left join raca i on a.fil_codigo = i.fil_codigo and a.epc_codigo = i.epc_codigo and a.rac_codigo = i.rac_codigo ");
			} else {
				buf.append("left join indicacaopaciente j on a.ind_codigo = j.ind_codigo ");	
				// The company join is limited to entities of type "E", matching what the company
				// field accepts.
				buf.append("left join entidade k on a.fil_codigo = k.fil_codigo and a.ent_codempresa  = k.ent_codigo and k.ent_tipo = '").append("E").append("' ");
			}
			buf.append(" where a.fil_codigo=");
			buf.append(this.getCodigoFilial());
			buf.append(" and a.pac_codigo = ");
			buf.append(codigoPaciente);
			
			// With the con_permitirpesquisaapoio column, a patient is found if the convênio allows
			// apoio searches or is not apoiado; without it only non-apoiado convênios pass. A
			// patient with no convênio passes either way, since COALESCE treats null as not
			// apoiado.
			if (acessoLabApoio && convenioService.getPossuiCampoPermitirPesquisaApoio()){
			    buf.append(" and (COALESCE(d.con_permitirpesquisaapoio, false) OR NOT COALESCE(d.con_apoiado, false)) ");
            }else if (acessoLabApoio){ 
			    buf.append(" and COALESCE(d.con_apoiado, false) = false ");
			}
			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// Only the first row is used; filial and code identify a single patient.
			if (rs!=null && rs.next()){
					senhaWeb = rs.getString("pac_senhaweb");
					// A null apoiado code leaves codigoApoiado null, which turns off the
					// integration send on save and delete.
					codigoApoiado = (DBUtil.campoNull(rs.getString("pac_codigoapoiado"))?null:rs.getString("pac_codigoapoiado"));
					// Patients that came from apoio get a read-only convênio and no search button.
					if(rs.getBoolean("pac_origemapoio")){
						txtCodConvenio.setEditable(false);
						bBuscaConvenio.setVisible(false);
					}else{
						txtCodConvenio.setEditable(true);
						bBuscaConvenio.setVisible(true);
					}
					
					// nomeAnterior is recorded only when the name is shown, so a masked name never
					// becomes the comparison base.
					if(!bloqueiaNomePessoa && !naoVisualizaNomePessoa){
						nomeAnterior = rs.getString("pac_nome");
						this.txtNome.setText(rs.getString("pac_nome"));	
					}else{
					    this.txtNome.setText("Visualização não permitida");
					}
					if(!bloqueiaNomePessoa && !naoVisualizaNomePessoa){
						this.txtNomeSocial.setText(rs.getString("pac_nomesocial"));
					}else{
					    this.txtNomeSocial.setText("Visualização não permitida");
					}
					// A null sex loads as "Masculino", or as "" with the empty-sex parameter.
					String sexo = (ParametrosGerais.isSexoVazio() ? "" : "Masculino");
					if (!DBUtil.campoNull(rs.getString("pac_sexo"))){
						sexo = Tipos.tipoSexo(rs.getString("pac_sexo"));
					}
                    this.comboSexo.setSelectedItem(sexo);
                    // Gender is built from the joined code and description; validaGeneroPaciente
                    // swaps an empty pair for the default item.
                    ObjetoCombo objComboGenero = new ObjetoCombo(rs.getString("codigoGenero"), rs.getString("descricaoGenero"));
                    objComboGenero = validaGeneroPaciente(objComboGenero);
                    this.comboGenero.setSelectedItem(objComboGenero);
                    // Re-run after the sex is set, so the D.U.M. fields follow the loaded sex.
                    this.habilitaDUM();
					// With a birth date, calculaIdade fills the age. The null event skips its
					// over-150 warning.
					if (!DBUtil.campoNull(rs.getString("pac_datanasc"))){
						this.txtDataNasc.setText(Funcoes.formataData("dd/MM/yyyy",rs.getDate("pac_datanasc")));
						this.calculaIdade(null);
					}
					this.checkVIP.setSelected(rs.getBoolean("pac_vip"));
					this.comboSangue.setSelectedItem((DBUtil.campoNull(rs.getString("pac_grpsangue"))?"":rs.getString("pac_grpsangue")));			
					this.comboRH.setSelectedItem((DBUtil.campoNull(rs.getString("pac_fatorrh"))?"":rs.getString("pac_fatorrh")));
					this.comboDU.setSelectedItem((DBUtil.campoNull(rs.getString("pac_fatordu"))?"":rs.getString("pac_fatordu")));
					// Person type is set early because the CPF/RG and CNPJ reads below depend on
					// it.
					this.comboPessoa.setSelectedItem(Tipos.tipoPessoa(rs.getString("pac_tipopessoa")));
					// The stored fingerprint goes to the photo label, which hands it back to
					// salvar.
					if(rs.getString("pac_digital")!=null && !Funcoes.textoVazio(rs.getString("pac_digital"))){
						this.labelFoto.setImpressaoDigital(rs.getString("pac_digital"));
					}					
					// Color and the nationality and ethnicity codes are restored together, so
					// salvar writes the same ethnicity back.
					comboCor.setSelectedItem(RacaCorPaciente.getRacaCorPorCodigo(rs.getString("pac_cor")));
					setCodNacionalidade(rs.getInt("nli_codigo"));
					setCodEtnia(rs.getInt("ein_codigo"));
					
					// The stock cell is read only for A, where it is selected and joined.
					if (this.tipoPaciente.equalsIgnoreCase("A")){
						if (!DBUtil.campoNull(rs.getString("cel_codigo"))){
							this.textCodigoCelula.setText(rs.getString("cel_codigo"));
							this.labelDescricaoCelula.setText(rs.getString("cel_descricao"));
						}						
					}
					
					this.txtObservacao.setText(rs.getString("pac_observ"));
					this.txtClinico.setText(rs.getString("pac_dadoclinico"));
					// Both observation areas are scrolled to the top after loading long text.
					ScreenUtil.posicionaTextoTopo(txtObservacao);
					ScreenUtil.posicionaTextoTopo(txtClinico);
					// Collection notes exist only for C, where pac_obscoleta is selected.
					if (this.tipoPaciente.equalsIgnoreCase("C")){
						txtObsColeta.setText(rs.getString("pac_obscoleta"));						
					}
					// Weight and height go through each field's decimal mask; null values leave
					// the fields empty.
					if (!DBUtil.campoNull(rs.getString("pac_peso"))){
						this.txtPeso.setText(Funcoes.formataDecimal(txtPeso.getMaskDecimal(),rs.getDouble("pac_peso")));
					}
					if (!DBUtil.campoNull(rs.getString("pac_altura"))){
						this.txtAltura.setText(Funcoes.formataDecimal(txtAltura.getMaskDecimal(),rs.getDouble("pac_altura")));
					}
					// Set before buscaDadosConvenio runs below, which keeps this text while
					// switching the mask.
					this.txtMatricula.setText(rs.getString("pac_matricconv"));
					
					if (!DBUtil.campoNull(rs.getString("pac_validadecarteira"))){
						this.textDataValidade.setText(Funcoes.formataData(rs.getDate("pac_validadecarteira")));
					}
					this.textNomePlanoConvenio.setText(rs.getString("pac_nomeplano"));
					this.txtTitular.setText(rs.getString("pac_titularconv"));
					
					this.txtProfissao.setText(rs.getString("pac_profissao"));
					
					// Fumante and diabético codes become combo text through
					// Tipos.tipoFumanteDiabetico.
					this.comboFumante.setSelectedItem(Tipos.tipoFumanteDiabetico(rs.getString("pac_fumante")));
					this.comboDiabetico.setSelectedItem(Tipos.tipoFumanteDiabetico(rs.getString("pac_diabetico")));
					
					// The block and send flags come back as booleans; push and WhatsApp were
					// coalesced to false in the query.
					this.checkMalaDireta.setSelected(rs.getBoolean("pac_maladireta"));
					this.checkBloqueado.setSelected(rs.getBoolean("pac_proibido"));
					this.checkBloqueadoWeb.setSelected(rs.getBoolean("pac_proibidoweb"));
					this.checkNaoEnviarEmail.setSelected(rs.getBoolean("pac_bloquearemail"));
					this.checkNaoEnviarSms.setSelected(rs.getBoolean("pac_bloquearsms"));
					this.checkNaoEnviarPush.setSelected(rs.getBoolean("pac_bloquearpushapp"));
					this.checkNaoEnviarWhatsApp.setSelected(rs.getBoolean("pac_bloquearwhatsapp"));
					// CPF and RG are loaded only for a natural person; for A the document fields
					// are handled further down.
					if (this.comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F"))){
						this.txtCPF.setText(rs.getString("pac_cpf"));
						this.txtRG.setText(rs.getString("pac_rg"));
						this.checkRGNaoInformado.setSelected(rs.getBoolean("pac_rgnaoinformado"));
					}
					this.txtPai.setText(rs.getString("pac_pai"));
					this.txtMae.setText(rs.getString("pac_mae"));
					this.txtResponsavel.setText(rs.getString("pac_responsavel"));
					this.txtCPFResponsavel.setText(rs.getString("pac_cpfresponsavel"));
					String civil = "Solteiro";
					if (!DBUtil.campoNull(rs.getString("pac_estcivil"))){
						if (rs.getString("pac_estcivil").equalsIgnoreCase("C")) civil = "Casado";
						else if (rs.getString("pac_estcivil").equalsIgnoreCase("U")) civil = "União estável"; 
						else if (rs.getString("pac_estcivil").equalsIgnoreCase("V")) civil = "Viúvo";
						else if (rs.getString("pac_estcivil").equalsIgnoreCase("D")) civil = "Divorciado";
						else if (rs.getString("pac_estcivil").equalsIgnoreCase("O")) civil = "Outro";
						if(rs.getString("pac_estcivil").equalsIgnoreCase("I")){
							civil = "Não informado";
						}
					}
					this.comboCivil.setSelectedItem(civil);
					
					// Number of children is shown only when stored.
					if (!DBUtil.campoNull(rs.getString("pac_numfilho"))) this.txtNrFilhos.setText(String.valueOf(rs.getInt("pac_numfilho")));
					if (!DBUtil.campoNull(rs.getString("pac_passaporte"))){
						this.txtPassaporte.setText(rs.getString("pac_passaporte"));
					}
					// The change view falls back to the creation user and time when no change was
					// recorded.
					this.labelDataHora.setCadastro(rs.getString("usr_codigo"), rs.getTimestamp("pac_datahora"));
					if (!DBUtil.campoNull(rs.getString("pac_datahoraalteracao"))){
						this.labelDataHora.setAlteracao(rs.getString("usr_codalteracao"), rs.getTimestamp("pac_datahoraalteracao"));
					} else {
						this.labelDataHora.setAlteracao(rs.getString("usr_codigo"), rs.getTimestamp("pac_datahora"));
					}
					// The panel starts on the change view.
					this.labelDataHora.mostrar(2);
					
					if (!DBUtil.campoNull(rs.getString("pac_dum"))){
						this.txtDUM.setText(Funcoes.formataData("dd/MM/yyyy",rs.getDate("pac_dum")));
					}
					
					this.txtFax.setText(rs.getString("pac_fax"));
					this.txtCelular.setText(rs.getString("pac_celular"));
					// WhatsApp is selected and shown only for C.
					if (this.tipoPaciente.equalsIgnoreCase("C")){
						this.txtCelularWhatsApp.setText(rs.getString("pac_whatsapp"));
					}
					this.txtComercial.setText(rs.getString("pac_fonecomercial"));
					this.txtFone.setText(rs.getString("pac_fone"));
					this.txtComplemento.setText(rs.getString("pac_complemento"));
					this.comboTipoLogradouro.setSelectedItem(Tipos.tipoLogradouroDescricao(rs.getString("pac_tipologradouroendereco")));
					this.txtEndereco.setText(rs.getString("pac_endereco"));
					this.txtNumero.setText(rs.getString("pac_numeroendereco"));
					this.txtPontoReferencia.setText(rs.getString("pac_pontoreferencia"));
					this.txtProcedencia.setText(rs.getString("pac_procedencia"));
					this.txtEmail.setText(rs.getString("pac_email"));
					this.checkEmail.setSelected(rs.getBoolean("pac_emailnaoinformado"));	
					this.checkIncapacitado.setSelected(rs.getBoolean("pac_incapacitado"));	
					this.txtCartaoSus.setText(rs.getString("pac_cartaosus"));
					this.txtProntuario.setText(rs.getString("pac_prontuario"));
					
					// Card print data exists only for C and V. When there is a message, a label
					// item and an info item are appended to the card menu.
					if(this.tipoPaciente.equalsIgnoreCase("C") || this.tipoPaciente.equalsIgnoreCase("V")){
						if (!DBUtil.campoNull(rs.getString("pac_dataimpressaocarteira"))) {
							labelCarteira.setImpressa(rs.getTimestamp("pac_dataimpressaocarteira"));
						} else {
							labelCarteira.setImpressa(null);
						}
						
						if (!DBUtil.campoNull(rs.getString("usr_codimpressaocarteira"))){
							labelCarteira.setUsuarioImp(rs.getString("usr_codimpressaocarteira"));
						} else {
							labelCarteira.setUsuarioImp("");
						}
						// The card label builds the message from the print date and user set just
						// above.
						String mensagemCarteira = labelCarteira.mostrar();
						if (!Funcoes.textoVazio(mensagemCarteira)){
							// A new item is created per load; limparCampos removes the current one
							// before the next load.
							itemInfo = new JMenuItem(mensagemCarteira);
							itemLabel.setEnabled(false); 
							menuCarteira.add(itemLabel);
							itemInfo.setEnabled(false); 
							menuCarteira.add(itemInfo);
						}						
						if (!DBUtil.campoNull(rs.getString("pac_imprimircarteira"))){
							this.checkCarteira.setSelected(rs.getBoolean("pac_imprimircarteira"));
						}
					}						
					// Age unit defaults to years; "M" and "D" map to months and days.
					String anomes = "Ano(s)";
					if (!DBUtil.campoNull(rs.getString("pac_anomes"))){
						if (rs.getString("pac_anomes").equals("M")) anomes = "Mes(es)";
						else if (rs.getString("pac_anomes").equals("D")) anomes = "Dia(s)";
					}
					
					// The stored age and unit are used only when there is no birth date; otherwise
					// calculaIdade has already filled them.
					if (DBUtil.campoNull(rs.getString("pac_datanasc"))){
						this.comboIdade.setSelectedItem(anomes);
						this.txtIdade.setText(rs.getString("pac_idade"));
					}			
					
					this.textPagador.setText(rs.getString("pac_nomepagador"));
					this.textCpfPagador.setText(rs.getString("pac_cpfpagador"));
					// Company and indicação are read only for C, where those columns are selected.
					if (tipoPaciente.equals("C")){
						this.txtCodEmpresa.setText(rs.getString("ent_codempresa"));
						this.txtDescEmpresa.setText(rs.getString("ent_fantasia"));
						this.txtDescEmpresa.setCaretPosition(0);
						// Starts at 1 to skip the blank entry, whose null code would fail on
						// intValue.
						for (int i=1; i<this.comboIndicacao.getItemCount(); i++){
							Object obj = this.comboIndicacao.getItemAt(i);
							if (obj instanceof IndicacaoPaciente){
								if (((IndicacaoPaciente)obj).getCodigo().intValue()==rs.getInt("ind_codigo")){
									this.comboIndicacao.setSelectedItem(obj);
								}	
							}							
						}
					}
				
					
					// Apoio flags and days are loaded for every type; the Apoio tab that shows
					// them exists only for A.
					this.checkApoiado.setSelected(rs.getBoolean("pac_labapoio"));
					this.checkConexaoApoio.setSelected(rs.getBoolean("pac_conectalabapoio"));
					this.checkApoioSemEtiqueta.setSelected(rs.getBoolean("pac_apoiosemetiqueta"));
					if (!DBUtil.campoNull(rs.getString("pac_diasapoio"))){
						this.textDiasPrazo.setText(rs.getString("pac_diasapoio"));
					}
					
					// A null layout maps to -1, the default entry that pegaModelosApoio always
					// puts first.
					int modelo = (DBUtil.campoNull(rs.getString("lay_codigoapoio")) ? -1 : rs.getInt("lay_codigoapoio"));
					for (int i=0; i<this.comboApoioModelo.getItemCount(); i++){
						DadosLayoutApoio o = (DadosLayoutApoio)this.comboApoioModelo.getItemAt(i);
						if (o.getCodigo()==modelo){
							this.comboApoioModelo.setSelectedIndex(i);
							break;
						}
					}
					
					// Selects the change mode whose code matches pac_apoiomudamodelo, ignoring
					// case.
					String mudancas = rs.getString("pac_apoiomudamodelo");
					for (int i=0; i<this.comboApoioAlterarModelo.getItemCount(); i++){
						DadosMudancaLayout o = (DadosMudancaLayout)this.comboApoioAlterarModelo.getItemAt(i);
						if (o.getCodigo().equalsIgnoreCase(mudancas)){
							this.comboApoioAlterarModelo.setSelectedIndex(i);
							break;
						}
					}					
					
					// The photo is stored as Base64 text; a decode failure is swallowed and the
					// placeholder stays.
					if (!DBUtil.campoNull(rs.getString("pac_foto")) && !Funcoes.textoVazio(rs.getString("pac_foto"))){
						String imagem64 = rs.getString("pac_foto");
						try {
							colocaFoto(new ImageIcon(new Base64().decode(imagem64)));
						}catch(Exception e){}
					}
					
					//******** Aba Enderecos							
					this.txtCEP.setText(rs.getString("pac_cep"));
					// Contact name and phone are read for every type, though only the C/V address
					// tab has fields laid out for them.
					this.txtContato.setText(rs.getString("pac_nomecontato"));
					this.txtFoneContato.setText(rs.getString("pac_fonecontato"));
								
					// Bairro and city are shown with their joined names, so no focus lookup is
					// needed.
					if (!DBUtil.campoNull(rs.getString("bai_codigo"))){
						this.txtCodBairro.setText(rs.getString("bai_codigo"));
						this.txtDescBairro.setText(rs.getString("bai_descricao"));
					}
								
					if (!DBUtil.campoNull(rs.getString("cid_codigo"))){
						this.txtCodCidade.setText(String.valueOf(rs.getInt("cid_codigo")));
						this.txtDescCidade.setText(rs.getString("cid_nome") + " (" + 
											  rs.getString("cid_uf") + ")");
					}
					
					// A convênio code also becomes textConvenio and is run through
					// buscaDadosConvenio to set the mask and the prohibited flag.
					if (!DBUtil.campoNull(rs.getString("con_codigo"))){
						this.txtCodConvenio.setText(String.valueOf(rs.getInt("con_codigo")));					
						this.lblDescConvenio.setText(rs.getString("con_fantasia"));
						this.setCodConvenio(this.txtCodConvenio.getText());
						buscaDadosConvenio();
					}				
					// The doctor is restored from the three key parts plus the joined name.
					if (!DBUtil.campoNull(rs.getString("med_crm"))){
						this.comboConselho.setSelectedItem(rs.getString("med_conselho"));
						this.txtCodMedico.setText(rs.getString("med_crm"));					
						this.comboMedico.setSelectedItem(rs.getString("med_uf"));
						this.txtDescMedico.setText(rs.getString("med_nome"));
					}
					
					if (this.tipoPaciente.equalsIgnoreCase("V")){
						if (!DBUtil.campoNull(rs.getString("epc_codigo"))){
							this.txtCodEspecie.setText(rs.getString("epc_codigo"));
							this.txtDescEspecie.setText(rs.getString("epc_descricao"));
						}
						if (!DBUtil.campoNull(rs.getString("rac_codigo"))){
							this.txtCodRaca.setText(String.valueOf(rs.getInt("rac_codigo")));
							this.txtDescRaca.setText(rs.getString("rac_descricao"));
						}
						// An animal with no owner saved shows the patient name as owner.
						this.txtProprietario.setText(rs.getString("pac_proprietario"));
						if (Funcoes.textoVazio(txtProprietario.getText())) {
							txtProprietario.setText(txtNome.getText());
						}
	
						this.txtPelagem.setText(rs.getString("pac_pelagem"));
					} else if (this.tipoPaciente.equalsIgnoreCase("A")){
						// Cobrança bairro and city come from the extra joins made only for A.
						if (!DBUtil.campoNull(rs.getString("bai_codigocobranca"))){
							this.txtCodBairroCob.setText(rs.getString("bai_codigocobranca"));
							this.txtDescBairroCob.setText(rs.getString("bai_descricaocobranca"));
						}
									
						if (!DBUtil.campoNull(rs.getString("cid_codigocobranca"))){
							this.txtCodCidadeCob.setText(String.valueOf(rs.getInt("cid_codigocobranca")));
							this.txtDescCidadeCob.setText(rs.getString("cid_nomecobranca") + " (" + 
												  rs.getString("cid_ufcobranca") + ")");
						}
											
						this.txtFoneContatoCob.setText(rs.getString("pac_fonecobranca"));
						this.txtComplementoCob.setText(rs.getString("pac_complementocobranca")); 
						this.comboTipoLogradouroCobranca.setSelectedItem(Tipos.tipoLogradouroDescricao(rs.getString("pac_tipologradouroendcobranca")));
						this.txtEnderecoCob.setText(rs.getString("pac_enderecocobranca"));
						this.txtNumeroCob.setText(rs.getString("pac_numeroenderecocobranca"));
						this.txtCEPCob.setText(rs.getString("pac_cepcobranca"));
						this.txtContatoCob.setText(rs.getString("pac_responsavelcobranca"));
						this.txtRazaoSocial.setText(rs.getString("pac_razaosocial"));
						// For pessoa jurídica the document fields show CNPJ and IE; for a natural
						// person the same fields show pac_cpf and pac_rg, matching what salvar
						// reads.
						if (this.comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("J"))){
							this.txtCNPJ.setText(rs.getString("pac_cnpj"));
							this.txtIE.setText(rs.getString("pac_ie"));
						} else {
							this.txtCNPJ.setText(rs.getString("pac_cpf"));
							this.txtIE.setText(rs.getString("pac_rg"));
						}
						this.txtSIF.setText(rs.getString("pac_sif"));
					}
				
					// Status 3 and the cleared exam cache must be set before controlaCampos, which
					// applies the edit restrictions and may query exams.
					this.setStatus(3);
					this.haExamesLancadosConferidos = null;
					controlaCampos();
					// The buffer is emptied and reused for each follow-up query.
					buf.delete(0, buf.length());
					buf.append("select a.mto_codigo, b.mto_descricao, a.pme_dosagem from pacientemedicamento a ");		
					buf.append("left join medicamentos b on a.fil_codigo = b.fil_codigo and a.mto_codigo=b.mto_codigo ");
					buf.append("where a.fil_codigo=");
					buf.append(this.getCodigoFilial());
					buf.append(" and a.pac_codigo=");
					buf.append(codigoPaciente);			
					// Medications are read with the first statement, whose patient result set is
					// no longer needed.
					ResultSet rsMed = Conexao.executeQuery(st, buf.toString());
					if (rsMed!=null){
						while (rsMed.next()){
							modeloMed.addLine(new String[]{rsMed.getString("mto_codigo"),rsMed.getString("mto_descricao"),rsMed.getString("pme_dosagem")});
						}
					}
					if (rsMed!=null){
						rsMed.close();
					}
					
					// Older contacts fill both the list and the grid, with the Boolean for the R
					// column.
					if (tipoPaciente.equalsIgnoreCase("A")){
						buf.delete(0, buf.length());
						buf.append("select fil_codigo, pac_codigo, pco_codigo, pco_nome, pco_fone, pco_celular, pco_email, pco_responsavel, pco_cargo ");
						buf.append("from pacientescontatos ");
						buf.append("where fil_codigo=");
						buf.append(this.getCodigoFilial());
						buf.append(" and pac_codigo=");
						buf.append(codigoPaciente);
						buf.append(" order by pco_codigo ");
						ResultSet rsContatos = Conexao.executeQuery(st, buf.toString());
						if (rsContatos!=null){
							while (rsContatos.next()){
								ContatoAlimentoOLD contato = new ContatoAlimentoOLD();
								contato.setCodigo(rsContatos.getInt("pco_codigo"));
								contato.setNome(rsContatos.getString("pco_nome"));
								contato.setFone(rsContatos.getString("pco_fone"));
								contato.setCelular(rsContatos.getString("pco_celular"));
								contato.setCargo(rsContatos.getString("pco_cargo"));
								contato.setEmail(rsContatos.getString("pco_email"));
								contato.setResponsavel(rsContatos.getBoolean("pco_responsavel"));
								contatosOLD.add(contato);
								modeloContatosOLD.addLine(new Object[]{contato.getCodigo(), 
																	contato.getNome(),
																	contato.getFone(),
																	contato.getCelular(),
																	contato.getCargo(),
																	contato.getEmail(),
																	Boolean.valueOf(contato.isResponsavel())});
							}
						}
						rsContatos.close();
					}	
					
					if (tipoPaciente.equals("A")){
						buf.setLength(0);
						buf.append("select a.ent_codigo, a.pen_comissao, b.ent_fantasia, a.pen_tipo, a.pen_endereco, a.pen_responsavel from pacienteentidade a ");
						buf.append("left join entidade b on a.fil_codigo = b.fil_codigo and a.ent_codigo = b.ent_codigo ");
						buf.append("where a.fil_codigo = ").append(this.getCodigoFilial());
						buf.append(" and a.pac_codigo = ").append(codigoPaciente);
						buf.append(" order by a.pen_tipo, b.ent_codigo "); 
						// Runs on the first statement; destinations for each contact are read on
						// st2 while this result set is still open.
						ResultSet rsP = Conexao.executeQuery(st, buf);
						while (rsP.next()){
							// pen_tipo "C" rows are collectors, shown with their commission
							// formatted by the commission field's mask. Every other row is a
							// contact.
							if (rsP.getString("pen_tipo").equals("C")) {
								String comissao = Funcoes.formataDecimal(this.textcomissaoColetador.getMaskDecimal(), rsP.getDouble("pen_comissao"));
								modeloColetador.addLine(new String[]{rsP.getString("ent_codigo"), rsP.getString("ent_fantasia"), comissao});
							} else {
								// Contacts are created with all flags off, so salvar skips writing
								// them unless they are edited.
								ContatoAlimento cont = new ContatoAlimento();
								cont.setCodigo(rsP.getInt("ent_codigo"));
								cont.setNome(rsP.getString("ent_fantasia"));
								cont.setEndereco(rsP.getString("pen_endereco"));
								cont.setResponsavel(rsP.getBoolean("pen_responsavel"));
								StringBuilder bui = new StringBuilder();
								bui.append("select des_codigo from pacienteentidadedestino where fil_codigo = ").append(getCodigoFilial());
								bui.append(" and pac_codigo = ").append(codigoPaciente);
								bui.append(" and ent_codigo = ").append(rsP.getString("ent_codigo"));
								bui.append(" order by des_codigo ");
								// Forbidden destinations of this contact, read on the second
								// statement so rsP stays usable.
								ResultSet rsTmp = Conexao.executeQuery(st2, bui);
								while (rsTmp.next()) {
									cont.adicionarDestinoProibido(rsTmp.getString("des_codigo"));
								}
								contatos.add(cont);
								// Each contact row also carries its EntidadeBean from
								// entidadeService, shown in the detail labels on selection.
								EntidadeBean b = (EntidadeBean)entidadeService.get(getCodigoFilial(),String.valueOf(cont.getCodigo()));
								modeloContatos.addLine(new Object[] {cont.getCodigo(), cont.getNome(), Tipos.tipoContatoEndereco(cont.getEndereco()), cont.isResponsavel(), b});
							}
						}
					}	
					
					// Once loaded, the code cannot be changed.
					this.txtCodigo.setEnabled(false);
					
					// A loaded matrícula can be changed only with ACESSO_ALTERAR_MATRICULA.
					if (this.getStatus()==3 && !Funcoes.textoVazio(this.txtMatricula.getText())){
                        this.txtMatricula.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_MATRICULA));
                    }
					habilitaIdade();
					habilitaDUM();
					// Focus lands on the name so editing can start at once.
					this.txtNome.grabFocus();
			} else {
				// No row in edit mode means the code is missing or filtered out by the apoio rule,
				// so editing is refused.
				if (this.getStatus()==3){
					Funcoes.mensagem(this, "Código não localizado, edição não permitida", Funcoes.MENSAGEM_INFORMACAO);
					this.setStatus(1);
					controlaCampos();						
				}
			}
		} catch (Exception sqlex){
			ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "Paciente: 3145");
		} finally{
			// Both statements are closed on every path.
			Conexao.fecharStatement(st, st2);
		}		
	}


	/**
	 * Returns the loaded gender when both code and description are filled, otherwise the item with
	 * code "1" and "Não informado".
	 */
	private ObjetoCombo validaGeneroPaciente(ObjetoCombo objComboGenero) {
		
		if(!Funcoes.textoVazio(objComboGenero.getCodigo()) && !Funcoes.textoVazio(objComboGenero.getDescricao())) {
			return objComboGenero;
		}else {
			return new ObjetoCombo("1", "Não informado");
		}
	}

	
	/**
	 * Registers the screen's access codes with the superclass: the module from getModuloAcesso,
	 * then insert, edit and delete.
	 */
	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		setModuloInsere(Long.parseLong("0200300101"));
		setModuloEdita(Long.parseLong("0200300102"));
		setModuloApaga(Long.parseLong("0200300103"));
	}

	
	/**
	 * Opens the patient search for the current filial. A pick is written into txtCodigo and true
	 * is returned; a cancel returns false.
	 */
	private boolean pesquisar(){
		// The last two arguments carry the apoio filter and the name-hiding flag into the search.
		Hashtable resultado = Pesquisas.paciente(getTopLevelAncestor(), getCodigoFilial(), false, false, ACESSO_LAB_APOIO, naoVisualizaNomePessoa);
		boolean retorno = resultado != null;
		if(retorno)
			txtCodigo.setText(resultado.get("pac_codigo").toString());
		
		txtCodigo.requestFocus();
		
		return retorno;
	}

	
	/**
	 * Asks before discarding. Sim clears the form to status 1; if status is still 3 afterwards, it
	 * is set again.
	 */
	@Override
	public void cancelar() {
		Boolean isEdicao = false;
		atualizado = false;
		// Ignored while the duplicate-CPF question is open.
		if (isVerificadoCPF) return;

		if ((Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA)) == JOptionPane.YES_OPTION) {
			// Cancelling while the first edited patient is still shown turns off trocarPaciente.
			if (!Funcoes.textoVazio(codigoPacienteEdicao) && codigoPacienteEdicao.equals(txtCodigo.getText())) {
				trocarPaciente = false;
			}
			limparCampos(isEdicao);
			setStatus(1);
			
		}
		if (isStatusUpdate()) {
			setStatus(3);
		}
		controlaCampos();
		ScreenUtil.requisitarFoco(txtNome);
	}

	
	/**
	 * Enters edit mode. With a visible filial field, focus goes there and its focus listener opens
	 * the search; otherwise the search opens at once.
	 */
	@Override
	public void editar() {
		setStatus(3);
		controlaCampos();
		
		if(textFilial.isVisible()){
			textFilial.setEnabled(true);
			buttonFilial.setEnabled(true);
			ScreenUtil.requisitarFoco(textFilial);
		} else {
			pesquisarPaciente();
		}
		
	}

	
	/**
	 * Loads the picked patient and focuses the name; no pick puts the screen back to status 1.
	 */
	private void pesquisarPaciente() {
		if(this.pesquisar() && !Funcoes.textoVazio(txtCodigo.getText())) {
			buscaDadosPaciente(txtCodigo.getText(), ACESSO_LAB_APOIO, false);
			ScreenUtil.requisitarFoco(txtNome);
		}else {
			setStatus(1);
			controlaCampos();
		}
	}

	
	/**
	 * Enters delete mode on an empty form. With a visible filial field the delete flow starts from
	 * that field's focus listener.
	 */
	@Override
	public void excluir() {
		Boolean isEdicao = false;
		limparCampos(isEdicao);
		setStatus(4);
		controlaCampos();
		
		if(textFilial.isVisible()){
			textFilial.setEnabled(true);
			buttonFilial.setEnabled(true);
			ScreenUtil.requisitarFoco(textFilial);
			txtCodigo.setEnabled(true);
		} else {
			excluirPaciente();
		}
	}

	
	/**
	 * Deletes the chosen patient from paciente and its copies, queues the web delete and notifies
	 * the integration for apoio patients.
	 */
	private void excluirPaciente() {
		
		// Deletes only when a patient was picked and the user confirmed with YES_OPTION.
		if(this.pesquisar() && Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			// Status goes to 1 before the write so controlaCampos disables the form while
			// deleting.
			setStatus(1);
			controlaCampos();
			
			try {
				Statement statement = Conexao.getStatement();
				if(statement != null) {
					SalvaDados salvar = new SalvaDados("paciente", SalvaDados.DELETE);
					salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
					salvar.adicionaCampo("pac_codigo", 2, false, true, txtCodigo.getText());
					// gravaAutoCopia also deletes the row in the filiais listed in copiaPaciente.
					DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());
					
					// Key pairs for the web export: base code and patient code.
					String[] comando = {"codigoBase", Variaveis.codigoBaseWeb, "codigoPaciente", txtCodigo.getText()};
					
					// The export for this filial is queued only when web export is on for it.
					if (Variaveis.exportarWebFilial){
						DBUtil.insereExportaWeb(statement, "paciente", "D", comando);
					}
					
					DBUtil.gravaAutoCopiaWeb("paciente", getCodigoFilial(), ParametrosGerais.getCopiaPaciente(), statement, comando, 1, "D", true);
					
					Conexao.arquivaSQL();
					
					// Only type C patients with an apoiado code are sent to the integration as
					// "E".
					if (codigoApoiado != null && tipoPaciente.equalsIgnoreCase("C"))
						enviarPacienteIntegracao(txtCodigo.getText(), "E");
				}
				
			} catch (Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Paciente (1350)");
					} catch (Exception e) {
				}
			}
		}
		
		// The form is cleared and back at status 1 whether or not the delete happened.
		setStatus(1);
		Boolean isEdicao = false;
		limparCampos(isEdicao);
		controlaCampos();
		habilitaBotoes();
	}

	
	/**
	 * Closes without asking while status is 1; otherwise it needs Sim. The dialog, when there is
	 * one, is hidden, or else the panel.
	 */
	@Override
	public void fechar() {
		if(this.getStatus() == 1 || (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
			if (this.getTopLevelAncestor() instanceof JDialog) {
				((JDialog) this.getTopLevelAncestor()).setVisible(false);
			} else {
				this.setVisible(false);
			}
		}
	}


	/**
	 * An empty filial field falls back to Variaveis.filialPadrao.
	 */
	private String getCodigoFilial() {
		if (!Funcoes.textoVazio(textFilial.getText())) {
			return textFilial.getText();
		}
		return Variaveis.filialPadrao;
	}

	
	/**
	 * Prepares a new record: clears the form, switches to status 2 and sets defaults for
	 * nationality, city, gender, sex, color and mala-direta.
	 */
	@Override
	public void novo() {
		Boolean isEdicao = false;
		this.limparCampos(isEdicao);
		setStatus(2);
		controlaCampos();
		habilitaDUM();
		// Defaults come after clearing, since limparCampos resets these fields.
		setNacionalidadePadrao();
		configurarCidadePadrao();
		setGeneroPadrao(false);
		setSexoPadrao(false);
		// Color starts as NAO_INFORMADO and switches to the station's racaCorPaciente parameter
		// when it is set.
		comboCor.setSelectedItem(RacaCorPaciente.NAO_INFORMADO);
		
		String codRacaCorPaciente = ParametrosLocais.getParametro("racaCorPaciente");
		if(!Funcoes.textoVazio(codRacaCorPaciente)) {
			comboCor.setSelectedItem(RacaCorPaciente.getRacaCorPorCodigo(codRacaCorPaciente));
		}
		
		checkMalaDireta.setSelected(ParametrosGerais.getMalaDireta());
		// The filial can be chosen only when it was not set through setFilial.
		textFilial.setEnabled(!filialAlterada);
		buttonFilial.setEnabled(!filialAlterada);
		
		if(textFilial.isVisible() && !filialAlterada){
			ScreenUtil.requisitarFoco(textFilial);
		}else{
			// Animals start on the owner field, everything else on the name.
			if(tipoPaciente.equalsIgnoreCase("V")){
				ScreenUtil.requisitarFoco(txtProprietario);
			} else {				
				ScreenUtil.requisitarFoco(txtNome);
			}
		}
	
	}


	/**
	 * Fills the sex items when isAdd is true, then selects the default from the station parameter.
	 */
	private void setSexoPadrao(boolean isAdd) {
		String sexo = ParametrosLocais.getParametro("sexoPaciente");
		if(isAdd) {
			comboSexo.addItem("Feminino");
			comboSexo.addItem("Masculino");
		}
		
		// Selects by position: "M" picks index 1, anything else index 0. With Feminino and
		// Masculino only, that is Masculino or Feminino; a blank or Indeterminado added earlier
		// shifts what those positions hold.
		comboSexo.setSelectedIndex(Funcoes.textoVazio(sexo) ? 0 : sexo.equalsIgnoreCase("M") ? 1 : 0);
	}

	
	/**
	 * Reads every gender from identidadegenero. With isAdd it fills the combo; in every case it
	 * selects the row whose code matches the station default.
	 */
	private void setGeneroPadrao(boolean isAdd) {

		Statement st = Conexao.getStatement();
		StringBuffer sql = new StringBuffer("select distinct ige_codigo, ige_descricao from ");
			sql.append( " identidadegenero ");
		   	sql.append( " order by ige_descricao");
		ObjetoCombo objComboGenero;
		// No station parameter means default code "1".
		String genero = ParametrosLocais.getParametro("generoPaciente")== null ? "1" : ParametrosLocais.getParametro("generoPaciente");
		try {
			ResultSet rs = Conexao.executeQuery(st, sql.toString());

			while (rs.next()) {
				objComboGenero = new ObjetoCombo(rs.getString("ige_codigo"), rs.getString("ige_descricao"));
				if(isAdd) {
					comboGenero.addItem(objComboGenero);
				}
				// setSelectedItem receives the new object built for this row.
				if(genero.equals(rs.getString("ige_codigo"))) {
					comboGenero.setSelectedItem(objComboGenero);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Paciente (5382)");
		} finally {
			Conexao.fecharStatement(st);
		}
	}


	/**
	 * Fills the city code from the station's cidadePadraoEstacao, or from the general city when
	 * that is empty and above 0.
	 */
	private void configurarCidadePadrao() {
		// A missing parameter is first stored as an empty string, so the next test sees text.
		if (Funcoes.objectIsNull(ParametrosLocais.getParametro("cidadePadraoEstacao")))
			ParametrosLocais.setParametro("cidadePadraoEstacao", new String(""));
		if (Funcoes.textoVazio(ParametrosLocais.getParametro("cidadePadraoEstacao"))) {
			int cidCodigo = ParametrosGerais.getCidCodigo();
			if (cidCodigo > 0) {
				txtCodCidade.setText(String.valueOf(cidCodigo));
			}
		} else {
			txtCodCidade.setText(ParametrosLocais.getParametro("cidadePadraoEstacao"));
		}
	}


	/**
	 * Default nationality code for new records; salvar writes the same code when none was chosen.
	 */
	private void setNacionalidadePadrao() {
			this.setCodNacionalidade(10);
	}


    /**
     * Saves the form: checks duplicates and fields, writes the patient and its children in one
     * batch, queues web export, then clears the form unless limparTela is false.
     */
    @Override
    public void salvar() {
        Boolean isEdicao = false;

        // Ignored while the duplicate-CPF question is open.
        if (isVerificadoCPF) {
            return;
        }

        // For filial type C, a changed name runs the duplicate-name check first. When that returns
        // true (a patient was loaded or the user went back), saving stops.
        if (!nomeAnterior.equalsIgnoreCase(txtNome.getText())
                && Variaveis.tipoFilialPadrao.equals("C")
                && !isCadastrarNovo) {
            if (buscaPacientePeloNome()) {
                return;
            }
        }

        if (validaCampos()) {
            // Set before any write, so it stays true even if the write then fails.
            atualizado = true;
            Statement statement = Conexao.getStatement();

            String codigo = "-1";
            if (statement != null) {
                try {
                    String foto64 = "";

                    // The photo in fotoPaciente wins; otherwise the label's own image is used, and
                    // with neither an empty string is saved.
                    Base64 base = new Base64();
                    if (this.fotoPaciente != null) {
                        foto64 = base.encodeAsString(ImagemUtils.imageToByte(this.fotoPaciente.getImage()));
                    } else if (this.labelFoto.getFotoPaciente() != null) {
                        foto64 = base.encodeAsString(ImagemUtils.imageToByte(this.labelFoto.getFotoPaciente().getImage()));
                    }

                    // A new record always gets a generated web password; an edited one without a
                    // password gets one only if the user agrees.
                    if (Funcoes.textoVazio(senhaWeb) && getStatus() == 2) {
                        senhaWeb = Funcoes.gerarSenhaWeb();
                    } else if (Funcoes.textoVazio(senhaWeb) && getStatus() == 3) {
                        if (Funcoes.mensagem(this, "A senha web não foi definida, deseja gerar uma senha automática?",
                                Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                            senhaWeb = Funcoes.gerarSenhaWeb();
                        }
                    }

                    codigo = txtCodigo.getText();

                    // On update the origin code is the typed code; on insert it comes from the
                    // filial's paciente sequence and is formatted to 7 places when integration is
                    // on.
                    long codigoOrigemPaciente = getStatus() == 3 ? Long.parseLong(txtCodigo.getText()) : -1;
                    if (getStatus() == 2) {
                        codigoOrigemPaciente = Long.parseLong(DBUtil.getSequencia(statement, "paciente", getCodigoFilial()));
                        codigo = DBUtil.formatarValorParaIntegracao(getCodigoFilial(),
                                String.valueOf(codigoOrigemPaciente),
                                !ParametrosGerais.getTipoIntegracao().equals("N"),
                                7);
                    }

                    // The code is recorded before writing, so getRetornoParaPesquisa returns it
                    // even if the write fails.
                    retornoParaPesquisa = codigo;

                    // Insert or update follows the status; fil_codigo and pac_codigo are the key.
                    SalvaDados salvar = new SalvaDados("paciente", getStatus() == 2 ? SalvaDados.INSERT : SalvaDados.UPDATE);

                    // Every text value below is passed already escaped by textoDBEscape or
                    // getTextDBEscape.
                    salvar.setAdicionarAspasSimplesString(false);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                    salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);

                    // The name is left out when it is empty or still shows the masked text, so a
                    // hidden name is never overwritten.
                    if (!Funcoes.textoVazio(txtNome) && !txtNome.getText().equalsIgnoreCase("Visualização não permitida")) {
                        salvar.adicionaCampo("pac_nome", 0, true, false, txtNome.getTextDBEscape());
                    }

                    if (!txtNomeSocial.getText().equalsIgnoreCase("Visualização não permitida")) {
                        salvar.adicionaCampo("pac_nomesocial", 0, true, false, txtNomeSocial.getTextDBEscape());
                    }

                    // Only the first letter of the sex text is stored.
                    salvar.adicionaCampo("pac_sexo", 0, true, false, StringUtil.textoDBEscape(this.comboSexo.getSelectedItem().toString().substring(0, 1)));
                    salvar.adicionaCampo("pac_datanasc", 1, true, false, txtDataNasc.getText());
                    salvar.adicionaCampo("pac_vip", 4, true, false, this.checkVIP.isSelected());
                    salvar.adicionaCampo("pac_grpsangue", 0, true, false, StringUtil.textoDBEscape(this.comboSangue.getSelectedItem().toString()));
                    salvar.adicionaCampo("pac_fatorrh", 0, true, false, StringUtil.textoDBEscape(this.comboRH.getSelectedItem().toString()));
                    salvar.adicionaCampo("pac_fatordu", 0, true, false, StringUtil.textoDBEscape(this.comboDU.getSelectedItem().toString()));

                    // The color's code is stored, and rc is reused below for the ethnicity rule.
                    RacaCorPaciente rc = (RacaCorPaciente) this.comboCor.getSelectedItem();
                    salvar.adicionaCampo("pac_cor", 0, true, false, StringUtil.textoDBEscape(rc.getCodigo()));

                    salvar.adicionaCampo("pac_observ", 0, true, false, StringUtil.textoDBEscape(txtObservacao.getText()));
                    salvar.adicionaCampo("pac_obscoleta", 0, true, false, StringUtil.textoDBEscape(txtObsColeta.getText()));
                    salvar.adicionaCampo("pac_senhaweb", 0, true, false, StringUtil.textoDBEscape(this.senhaWeb));
                    salvar.adicionaCampo("pac_dadoclinico", 0, true, false, StringUtil.textoDBEscape(txtClinico.getText()));
                    salvar.adicionaCampo("pac_peso", 2, true, false, txtPeso.getText());
                    salvar.adicionaCampo("pac_altura", 2, true, false, txtAltura.getText());

                    salvar.adicionaCampo("pac_matricconv", 0, true, false, txtMatricula.getTextDBEscape());
                    salvar.adicionaCampo("pac_nomeplano", 0, true, false, textNomePlanoConvenio.getTextDBEscape());
                    salvar.adicionaCampo("pac_validadecarteira", 1, true, false, textDataValidade.getText());
                    salvar.adicionaCampo("pac_titularconv", 0, true, false, txtTitular.getTextDBEscape());
                    salvar.adicionaCampo("pac_profissao", 0, true, false, txtProfissao.getTextDBEscape());
                    // Maps the combo text back to "I", "S" or "N" with Tipos.tipoFumanteDiabetico;
                    // anything else becomes "N".
                    salvar.adicionaCampo("pac_fumante", 0, true, false, StringUtil.textoDBEscape(this.comboFumante.getSelectedItem().toString().equals(Tipos.tipoFumanteDiabetico("I")) ? "I" : (this.comboFumante.getSelectedItem().toString().equals(Tipos.tipoFumanteDiabetico("S")) ? "S" : "N")));
                    salvar.adicionaCampo("pac_diabetico", 0, true, false, StringUtil.textoDBEscape(this.comboDiabetico.getSelectedItem().toString().equals(Tipos.tipoFumanteDiabetico("I")) ? "I" : (this.comboDiabetico.getSelectedItem().toString().equals(Tipos.tipoFumanteDiabetico("S")) ? "S" : "N")));
                    salvar.adicionaCampo("pac_maladireta", 4, true, false, this.checkMalaDireta.isSelected());
                    salvar.adicionaCampo("pac_proibido", 4, true, false, this.checkBloqueado.isSelected());
                    salvar.adicionaCampo("pac_proibidoweb", 4, true, false, this.checkBloqueadoWeb.isSelected());
                    salvar.adicionaCampo("pac_digital", 0, true, false, Funcoes.textoVazio(this.labelFoto.getImpressaoDigital()) ? null : StringUtil.textoDBEscape(this.labelFoto.getImpressaoDigital()));
                    salvar.adicionaCampo("pac_bloquearsms", 4, true, false, this.checkNaoEnviarSms.isSelected());
                    salvar.adicionaCampo("pac_bloquearpushapp", 4, true, false, this.checkNaoEnviarPush.isSelected());
                    salvar.adicionaCampo("pac_bloquearwhatsapp", 4, true, false, this.checkNaoEnviarWhatsApp.isSelected());
                    salvar.adicionaCampo("pac_bloquearemail", 4, true, false, this.checkNaoEnviarEmail.isSelected());

                    // The selected gender's code is stored as pac_genero.
                    ObjetoCombo objComboGenero = (ObjetoCombo) this.comboGenero.getSelectedItem();
                    salvar.adicionaCampo("pac_genero", 2, true, false, objComboGenero.getCodigo());

                    // CPF and RG are written only for a natural person. Filial type A reads them
                    // from the CNPJ and IE fields, other types from the CPF and RG fields;
                    // otherwise empty strings are saved.
                    String cpf = "";
                    String rg = "";

                    if (comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F"))) {
                        if (Variaveis.tipoFilialPadrao.equals("A")) {
                            cpf = txtCNPJ.getText();
                            rg = txtIE.getText();
                        } else {
                            cpf = txtCPF.getText();
                            rg = txtRG.getText();
                        }
                    }

                    salvar.adicionaCampo("pac_cpf", 0, true, false, StringUtil.textoDBEscape(cpf));
                    salvar.adicionaCampo("pac_rg", 0, true, false, StringUtil.textoDBEscape(rg));
                    salvar.adicionaCampo("pac_rgnaoinformado", 4, true, false, this.checkRGNaoInformado.isSelected());
                    salvar.adicionaCampo("pac_pai", 0, true, false, txtPai.getTextDBEscape());
                    salvar.adicionaCampo("pac_mae", 0, true, false, txtMae.getTextDBEscape());
                    salvar.adicionaCampo("pac_responsavel", 0, true, false, txtResponsavel.getTextDBEscape());
                    salvar.adicionaCampo("pac_cpfresponsavel", 0, true, false, txtCPFResponsavel.getTextDBEscape());
                    // Stores "I" for "Não informado", else the first letter of the text.
                    salvar.adicionaCampo("pac_estcivil", 0, true, false, StringUtil.textoDBEscape((this.comboCivil.getSelectedItem().toString().equals(Tipos.tipoEstadoCivil("I")) ? "I" : this.comboCivil.getSelectedItem().toString().substring(0, 1))));
                    salvar.adicionaCampo("pac_numfilho", 2, true, false, txtNrFilhos.getText());
                    salvar.adicionaCampo("pac_passaporte", 0, true, false, StringUtil.textoDBEscape(txtPassaporte.getText()));
                    salvar.adicionaCampo("pac_dum", 1, true, false, txtDUM.getText());
                    salvar.adicionaCampo("pac_fax", 0, true, false, txtFax.getTextDBEscape());
                    salvar.adicionaCampo("pac_celular", 0, true, false, txtCelular.getTextDBEscape());

                    // pac_whatsapp is written only for C, matching its read.
                    if (tipoPaciente.equalsIgnoreCase("C")) {
                        salvar.adicionaCampo("pac_whatsapp", 0, true, false, this.txtCelularWhatsApp.getTextDBEscape());
                    }

                    salvar.adicionaCampo("pac_fonecomercial", 0, true, false, txtComercial.getTextDBEscape());
                    salvar.adicionaCampo("pac_fone", 0, true, false, txtFone.getTextDBEscape());
                    salvar.adicionaCampo("pac_complemento", 0, true, false, txtComplemento.getTextDBEscape());

                    salvar.adicionaCampo("pac_tipologradouroendereco", 0, true, false,
                            StringUtil.textoDBEscape(Tipos.tipoLogradouro(this.comboTipoLogradouro.getSelectedItem().toString())));

                    salvar.adicionaCampo("pac_endereco", 0, true, false, txtEndereco.getTextDBEscape());
                    salvar.adicionaCampo("pac_numeroendereco", 0, true, false, txtNumero.getTextDBEscape());
                    salvar.adicionaCampo("pac_email", 0, true, false, txtEmail.getTextDBEscape());

                    salvar.adicionaCampo("pac_emailnaoinformado", 4, true, false, tipoPaciente == "A" ? false : this.checkEmail.isSelected());
                    salvar.adicionaCampo("pac_incapacitado", 4, true, false, this.checkIncapacitado.isSelected());

                    // First letter of the age unit: "A", "M" or "D".
                    salvar.adicionaCampo("pac_anomes", 0, true, false, StringUtil.textoDBEscape(this.comboIdade.getSelectedItem().toString().substring(0, 1)));
                    salvar.adicionaCampo("pac_idade", 2, true, false, txtIdade.getText());
                    salvar.adicionaCampo("pac_foto", 0, true, false, StringUtil.textoDBEscape(foto64));
                    salvar.adicionaCampo("pac_cep", 0, true, false, txtCEP.getTextDBEscape());
                    salvar.adicionaCampo("pac_nomecontato", 0, true, false, txtContato.getTextDBEscape());
                    salvar.adicionaCampo("pac_fonecontato", 0, true, false, txtFoneContato.getTextDBEscape());
                    // Empty codes for bairro, convênio and doctor are stored as null; the convênio
                    // also becomes null when its text is not numeric.
                    salvar.adicionaCampo("bai_codigo", 0, true, false, Funcoes.textoVazio(txtCodBairro.getText()) ? null : StringUtil.textoDBEscape(txtCodBairro.getText()));
                    salvar.adicionaCampo("cid_codigo", 2, true, false, txtCodCidade.getText());
                    salvar.adicionaCampo("con_codigo", 2, true, false, !Funcoes.isNumeric(txtCodConvenio.getText()) ? null : txtCodConvenio.getText());
                    salvar.adicionaCampo("med_conselho", 0, true, false, Funcoes.textoVazio(txtCodMedico.getText()) ? null : StringUtil.textoDBEscape(this.comboConselho.getSelectedItem().toString()));
                    salvar.adicionaCampo("med_crm", 0, true, false, Funcoes.textoVazio(txtCodMedico.getText()) ? null : txtCodMedico.getTextDBEscape());
                    salvar.adicionaCampo("med_uf", 0, true, false, Funcoes.textoVazio(txtCodMedico.getText()) ? null : StringUtil.textoDBEscape(this.comboMedico.getSelectedItem().toString()));
                    salvar.adicionaCampo("pac_nomepagador", 0, true, false, Funcoes.textoVazio(textPagador.getText()) ? null : StringUtil.textoDBEscape(textPagador.getText()));
                    salvar.adicionaCampo("pac_cpfpagador", 0, true, false, Funcoes.textoVazio(textCpfPagador.getText()) ? null : StringUtil.textoDBEscape(textCpfPagador.getText()));
                    salvar.adicionaCampo("pac_pontoreferencia", 0, true, false, txtPontoReferencia.getTextDBEscape());
                    salvar.adicionaCampo("pac_procedencia", 0, true, false, txtProcedencia.getTextDBEscape());
                    salvar.adicionaCampo("pac_cartaosus", 0, true, false, txtCartaoSus.getTextDBEscape());
                    salvar.adicionaCampo("pac_prontuario", 0, true, false, txtProntuario.getTextDBEscape());
                    // A nationality of 0 is saved as the same default code setNacionalidadePadrao
                    // uses.
                    salvar.adicionaCampo("nli_codigo", 2, true, false, getCodNacionalidade() == 0 ? 10 : getCodNacionalidade());

                    // Ethnicity is kept only for indigenous color; any other color, or code 0,
                    // saves null.
                    int codEtnia = rc.equals(RacaCorPaciente.INDIGENA) ? getCodEtnia() : 0;
                    salvar.adicionaCampo("ein_codigo", 2, true, false, codEtnia == 0 ? null : getCodEtnia());

                    // Creation user and time, and fil_codorigem, are written only on insert;
                    // change user and time on every save.
                    if (getStatus() == 2) {
                        salvar.adicionaCampo("usr_codigo", 0, true, false, StringUtil.textoDBEscape(Variaveis.login));
                        salvar.adicionaCampo("pac_datahora", 5, true, false, 0);
                        salvar.adicionaCampo("fil_codorigem", 2, false, true, Variaveis.filialPadrao);
                    }

                    salvar.adicionaCampo("usr_codalteracao", 0, true, false, StringUtil.textoDBEscape(Variaveis.login));
                    salvar.adicionaCampo("pac_datahoraalteracao", 5, true, false, 0);

                    // Only filial type A stores a person type from the combo; every other type
                    // stores "F".
                    if (Variaveis.tipoFilialPadrao.equals("A")) {
                        salvar.adicionaCampo("pac_tipopessoa", 0, true, false, StringUtil.textoDBEscape(this.comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F")) ? "F" : "J"));
                    } else {
                        salvar.adicionaCampo("pac_tipopessoa", 0, true, false, StringUtil.textoDBEscape("F"));
                    }

                    // Animal-only columns, with empty values saved as null.
                    if (tipoPaciente.equalsIgnoreCase("V")) {
                        salvar.adicionaCampo("epc_codigo", 2, true, false, Funcoes.textoVazio(txtCodEspecie.getText()) ? null : txtCodEspecie.getTextDB());
                        salvar.adicionaCampo("rac_codigo", 2, true, false, Funcoes.textoVazio(txtCodRaca.getText()) ? null : txtCodRaca.getTextDB());
                        salvar.adicionaCampo("pac_proprietario", 0, true, false, Funcoes.textoVazio(txtProprietario.getText()) ? null : txtProprietario.getTextDBEscape());
                        salvar.adicionaCampo("pac_pelagem", 0, true, false, Funcoes.textoVazio(this.txtPelagem.getText()) ? null : txtPelagem.getTextDBEscape());

                        salvar.adicionaCampo("pac_imprimircarteira", 4, true, false, this.checkCarteira.isSelected());

                    } else if (tipoPaciente.equalsIgnoreCase("A")) {
                        // Company-only columns: cobrança address, corporate data and apoio
                        // settings.
                        salvar.adicionaCampo("bai_codigocobranca", 0, true, false, Funcoes.textoVazio(txtCodBairroCob.getText()) ? null : txtCodBairroCob.getTextDBEscape());
                        salvar.adicionaCampo("cid_codigocobranca", 2, true, false, Funcoes.textoVazio(txtCodCidadeCob.getText()) ? null : txtCodCidadeCob.getText());
                        salvar.adicionaCampo("pac_fonecobranca", 0, true, false, Funcoes.textoVazio(txtFoneContatoCob.getText()) ? null : txtFoneContatoCob.getTextDBEscape());
                        salvar.adicionaCampo("pac_complementocobranca", 0, true, false, Funcoes.textoVazio(txtComplementoCob.getText()) ? null : txtComplementoCob.getTextDBEscape());
                        salvar.adicionaCampo("pac_enderecocobranca", 0, true, false, Funcoes.textoVazio(txtEnderecoCob.getText()) ? null : txtEnderecoCob.getTextDBEscape());
                        salvar.adicionaCampo("pac_tipologradouroendcobranca", 0, true, false,
                                StringUtil.textoDBEscape(Tipos.tipoLogradouro(this.comboTipoLogradouroCobranca.getSelectedItem().toString())));
                        salvar.adicionaCampo("pac_numeroenderecocobranca", 0, true, false, Funcoes.textoVazio(txtNumeroCob.getText()) ? null : txtNumeroCob.getTextDBEscape());
                        salvar.adicionaCampo("pac_cepcobranca", 0, true, false, Funcoes.textoVazio(txtCEPCob.getText()) ? null : txtCEPCob.getTextDBEscape());
                        salvar.adicionaCampo("pac_responsavelcobranca", 0, true, false, Funcoes.textoVazio(txtContatoCob.getText()) ? null : txtContatoCob.getTextDBEscape());

                        salvar.adicionaCampo("pac_razaosocial", 0, true, false, txtRazaoSocial.getTextDBEscape());
                        salvar.adicionaCampo("pac_ie", 0, true, false, txtIE.getTextDBEscape());

                        // pac_cnpj is written only for pessoa jurídica; a natural person's
                        // document went to pac_cpf above.
                        String cnpj = "";

                        if (comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("J"))) {
                            cnpj = txtCNPJ.getText();
                        }

                        salvar.adicionaCampo("pac_cnpj", 0, true, false, StringUtil.textoDBEscape(cnpj));

                        salvar.adicionaCampo("pac_sif", 0, true, false, txtSIF.getTextDBEscape());

                        salvar.adicionaCampo("pac_labapoio", 4, true, false, checkApoiado.isSelected());
                        salvar.adicionaCampo("pac_conectalabapoio", 4, true, false, checkConexaoApoio.isSelected());
                        salvar.adicionaCampo("pac_apoiosemetiqueta", 4, true, false, checkApoioSemEtiqueta.isSelected());
                        salvar.adicionaCampo("pac_diasapoio", 2, true, false, (Funcoes.isNumeric(textDiasPrazo.getText())) ? textDiasPrazo.getText() : null);
                        salvar.adicionaCampo("pac_apoiomudamodelo", 0, true, false,
                                StringUtil.textoDBEscape(((DadosMudancaLayout) comboApoioAlterarModelo.getSelectedItem()).getCodigo()));

                        // The default layout entry (-1) is written as the text null; any other
                        // code as its number.
                        String codigoLayout = ((DadosLayoutApoio) comboApoioModelo.getSelectedItem()).getCodigo() > -1 ? String.valueOf(((DadosLayoutApoio) comboApoioModelo.getSelectedItem()).getCodigo()) : "null";
                        salvar.adicionaCampo("lay_codigoapoio", 2, true, false, codigoLayout);

                        // The stock cell is stored only when numeric.
                        salvar.adicionaCampo("cel_codigo", 2, true, false, (Funcoes.isNumeric(textCodigoCelula.getText())) ? textCodigoCelula.getText() : null);

                    } else if (tipoPaciente.equalsIgnoreCase("C")) {
                        salvar.adicionaCampo("pac_imprimircarteira", 4, true, false, this.checkCarteira.isSelected());

                        // Indicação is stored whenever the selection is an IndicacaoPaciente,
                        // including the blank entry with its null code.
                        if (this.comboIndicacao.getSelectedItem() instanceof IndicacaoPaciente) {
                            salvar.adicionaCampo("ind_codigo", 2, true, false,
                                    ((IndicacaoPaciente) this.comboIndicacao.getSelectedItem()).getCodigo());
                        }

                        salvar.adicionaCampo("ent_codempresa", 2, true, false, txtCodEmpresa.getText());
                    }

                    // Writes the main row for this filial and for the filiais in copiaPaciente,
                    // passing the integer code and the origin code.
                    DBUtil.gravaAutoCopia(getCodigoFilial(), statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente(),
                            "paciente", Integer.parseInt(codigo), false, codigoOrigemPaciente, null);

                    if (getStatus() == 3) {
                        // INFORMA QUE O PACIENTE ESTÁ COM DADOS ALTERADOS
                        salvar.limpar();
                        // On update, the pacientelabexterno row is flagged not exported.
                        salvar.setTabela("pacientelabexterno");
                        salvar.setOperacao(SalvaDados.UPDATE);
                        salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                        salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);
                        salvar.adicionaCampo("ple_exportado", 4, false, false, false);

                        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());
                    }

                    // Medications are replaced: all rows of the patient are deleted, then the grid
                    // is inserted row by row.
                    salvar.limpar();
                    salvar.setTabela("pacientemedicamento");
                    salvar.setOperacao(SalvaDados.DELETE);
                    salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                    salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);

                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());

                    if (modeloMed.getRowCount() > 0) {
                        salvar.setOperacao(SalvaDados.INSERT);
                        for (int i = 0; i < modeloMed.getRowCount(); i++) {
                            SalvaDados select = new SalvaDados();
                            select.setTabela("paciente");
                            select.setOperacao(SalvaDados.DELETE);
                            select.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                            select.adicionaCampo("pac_codigo", 2, false, true, codigo);

                            salvar.limpar();
                            salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                            salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);
                            // Medication code and dosage come from grid columns 0 and 2; a null
                            // dosage becomes an empty string.
                            salvar.adicionaCampo("mto_codigo", 2, false, true, modeloMed.getValueAt(i, 0));
                            salvar.adicionaCampo("pme_dosagem", 0, true, false, StringUtil.textoDBEscape(modeloMed.getValueAt(i, 2) != null ? modeloMed.getValueAt(i, 2).toString() : ""));
                            DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente(), select);
                        }
                    }

                    // For a filial other than the default, its own web base code is read.
                    String codigoBaseWeb = Variaveis.codigoBaseWeb;
                    if (!Variaveis.filialPadrao.equals(getCodigoFilial())) {
                        codigoBaseWeb = ExportaWeb.getCodigoBaseWeb(statement, getCodigoFilial());
                    }

                    // For A, collector rows (pen_tipo "C") are deleted and reinserted from the
                    // grid.
                    if (tipoPaciente.equalsIgnoreCase("A")) {
                        salvar.limpar();

                        salvar.setTabela("pacienteentidade");
                        salvar.setOperacao(SalvaDados.DELETE);
                        salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                        salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);
                        salvar.adicionaCampo("pen_tipo", 0, false, true, StringUtil.textoDBEscape("C"));

                        DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());

                        if (modeloColetador.getRowCount() > 0) {

                            salvar.setOperacao(SalvaDados.INSERT);

                            for (int i = 0; i < modeloColetador.getRowCount(); i++) {
                                salvar.limpar();

                                salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                                salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);
                                salvar.adicionaCampo("ent_codigo", 2, false, true, modeloColetador.getValueAt(i, 0));
                                salvar.adicionaCampo("pen_comissao", 2, true, false, Funcoes.limpaDecimal(modeloColetador.getValueAt(i, 2).toString()));
                                salvar.adicionaCampo("pen_tipo", 0, true, false, StringUtil.textoDBEscape("C"));

                                DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());
                            }
                        }

                        // Queues a web delete of the patient's entity links before destinations
                        // are queued again.
                        String[] comandoPE = {"codigoBase", codigoBaseWeb, "codigoPaciente", codigo};
                        if (Variaveis.exportarWebFilial) {
                            DBUtil.insereExportaWeb(statement, "pacienteentidade", "D", comandoPE);
                        }

                        // All forbidden destinations are deleted and reinserted from contatos
                        // below.
                        SalvaDados excluirEntidadeDestino = new SalvaDados("pacienteentidadedestino", SalvaDados.DELETE);
                        excluirEntidadeDestino.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                        excluirEntidadeDestino.adicionaCampo("pac_codigo", 2, false, true, codigo);
                        DBUtil.gravaAutoCopia(statement, excluirEntidadeDestino, "fil_codigo", ParametrosGerais.getCopiaPaciente());

                        if (contatos.size() > 0) {
                            salvar.setOperacao(SalvaDados.INSERT);

                            SalvaDados salvarEntidadeDestino = new SalvaDados("pacienteentidadedestino");
                            salvarEntidadeDestino.setAdicionarAspasSimplesString(false);
                            salvarEntidadeDestino.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                            salvarEntidadeDestino.adicionaCampo("pac_codigo", 2, false, true, codigo);
                            // ent_codigo and des_codigo are declared here without values; setValor
                            // fills them for each destination.
                            salvarEntidadeDestino.adicionaCampo("ent_codigo", 2, false, true);
                            salvarEntidadeDestino.adicionaCampo("des_codigo", 0, false, true);

                            // Each contact gets DELETE, UPDATE or INSERT from its flags; a contact
                            // with no flag set is not written, but its destinations are still
                            // reinserted.
                            for (ContatoAlimento contato : contatos) {
                                salvar.limpar();

                                salvar.adicionaCampo("fil_codigo", 2, false, true, getCodigoFilial());
                                salvar.adicionaCampo("pac_codigo", 2, false, true, codigo);
                                salvar.adicionaCampo("ent_codigo", 2, false, true, contato.getCodigo());
                                salvar.adicionaCampo("pen_tipo", 0, true, false, StringUtil.textoDBEscape("O"));
                                salvar.adicionaCampo("pen_endereco", 0, true, false, StringUtil.textoDBEscape(contato.getEndereco()));
                                salvar.adicionaCampo("pen_responsavel", 4, true, false, contato.isResponsavel());

                                // Excluir is checked first, so a deleted contact is deleted even
                                // if it was also altered.
                                if (contato.isExcluir()) {
                                    salvar.setOperacao(SalvaDados.DELETE);
                                } else if (contato.isAlterar()) {
                                    salvar.setOperacao(SalvaDados.UPDATE);
                                } else {
                                    salvar.setOperacao(SalvaDados.INSERT);
                                }

                                if (contato.isExcluir() || contato.isAlterar() || contato.isInserir()) {
                                    DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente());
                                }

                                salvarEntidadeDestino.setValor("ent_codigo", contato.getCodigo());

                                // Each destination is inserted for this contact and, when web
                                // export is on, queued with its keys.
                                for (String destino : contato.getDestinosProibidos()) {
                                    salvarEntidadeDestino.setValor("des_codigo", StringUtil.textoDBEscape(destino));
                                    DBUtil.gravaAutoCopia(statement, salvarEntidadeDestino, "fil_codigo",
                                            ParametrosGerais.getCopiaPaciente());

                                    String[] comandoDestinos = {"codigoBase", codigoBaseWeb, "codigoPaciente", codigo,
                                        "codigoEntidade", String.valueOf(contato.getCodigo()), "codigoDestino", destino};
                                    if (Variaveis.exportarWebFilial) {
                                        DBUtil.insereExportaWeb(statement,
                                                "pacienteentidade",
                                                "I",
                                                comandoDestinos);
                                    }
                                }
                            }
                        }
                    }

                    // Web record for the patient: name, password, CPF, SIF, owner and the
                    // web-block flag.
                    String[] comando = {"codigoBase", codigoBaseWeb, "codigoPaciente", codigo,
                                        "nomePaciente", txtNome.getTextDB(), "senhaPaciente", senhaWeb,
                                        "cpfPaciente", txtCPF.getTextDB(), "sifPaciente", txtSIF.getTextDB(),
                                        "proprietarioPaciente", txtProprietario.getTextDB(), "bloqueadoWebPaciente",
                                        (checkBloqueadoWeb.isSelected() ? "true" : "false")};
                    // Without a web base code nothing is queued for this filial.
                    if (!Funcoes.textoVazio(codigoBaseWeb)) {
                        DBUtil.insereExportaWeb(statement, "paciente",
                                getStatus() == 2
                                ? "I"
                                : "A", comando);
                    }

                    // Queues the same web record for the copied filiais that have a web base.
                    verificaFilialExportaWeb(statement, getCodigoFilial(), codigo);

                    // An edit is also registered through Util.gravaAlteracaoPaciente before the
                    // batch is finished.
                    if (getStatus() == 3) {
                        Util.gravaAlteracaoPaciente(statement, codigo);
                    }

                    // Everything above is finished together here; an exception before this point
                    // goes to anulaSQL instead.
                    Conexao.arquivaSQL();

                    // For C, inserts and apoio patients are sent to the integration, "A" on update
                    // and "I" on insert.
                    if ((codigoApoiado != null || getStatus() == 2)
                            && tipoPaciente.equalsIgnoreCase("C")) {
                        enviarPacienteIntegracao(codigo, getStatus() == 3
                                ? "A"
                                : "I");
                    }

                    // Set only after a save with no exception.
                    codigoPacienteInseridoAlterado = Integer.parseInt(codigo);
                } catch (Exception ex) {
                    // Calls anulaSQL and logs; if that throws, the failure is swallowed.
                    try {
                        Conexao.anulaSQL();
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Paciente (1546)");
                    } catch (Exception e) {
                    }
                }
                // The statement is closed whether or not the write succeeded.
                Conexao.fecharStatement(statement);
                // The form is cleared and reset to status 1 only while limparTela is true.
                if (limparTela) {
                    limparCampos(isEdicao);
                    setStatus(1);
                    controlaCampos();
                }
            }
        }
    }


    // Insere/atualiza a tabela de exportação Web para as filiais configuradas
    private void verificaFilialExportaWeb(Statement st, String filialOrigem, String codigoPaciente) throws SQLException {
        if (!Funcoes.textoVazio(ParametrosGerais.getCopiaPaciente()) &&
                !Funcoes.textoVazio(StringUtil.getValor(ParametrosGerais.getCopiaPaciente(), "filiais"))) {

            // A numeric origin filial must be in the copy list. Example: filiais "2,4" with origin
            // 2 goes on, origin 3 returns; a non-numeric origin skips this test.
            if (Funcoes.isNumeric(filialOrigem)) {
                String[] filiais = StringUtil.getValor(ParametrosGerais.getCopiaPaciente(), "filiais").split(",");
                boolean vaiCopiar = false;

                for (String f : filiais) {
                    if (Funcoes.isNumeric(f) && Integer.parseInt(filialOrigem)==Integer.parseInt(f)) {
                        vaiCopiar = true;
                        break;
                    }
                }
                if (!vaiCopiar) {
                    return;
                }
            }

            // A second statement queues the exports while rs on the first is still being read.
            Statement st2 = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            // The filial list from the parameter is appended straight into the IN clause.
            buf.append("select fil_codigo, fil_baseweb from filiais_postocoleta where fil_codigo in (");
            buf.append(StringUtil.getValor(ParametrosGerais.getCopiaPaciente(), "filiais")).append(")");

            ResultSet rs = Conexao.executeQuery(st, buf);
            while (rs.next()) {
                // Filiais without a web base, and the current filial, which was queued in salvar,
                // are skipped.
                if (!DBUtil.campoNull(rs.getString("fil_baseweb")) &&
                        !Funcoes.textoVazio(rs.getString("fil_baseweb")) &&
                        !rs.getString("fil_codigo").equals(getCodigoFilial())) {
                    // The insert or update operation follows the current status, as in salvar.
                    DBUtil.insereExportaWeb(rs.getString("fil_codigo"), st2, "paciente",
                            this.getStatus()==2?"I":"A",
                            new String[]{"codigoBase", rs.getString("fil_baseweb"),
                                    "codigoPaciente", codigoPaciente,
                                    "nomePaciente", txtNome.getTextDB(),
                                    "senhaPaciente", senhaWeb,
                                    "cpfPaciente", txtCPF.getTextDB(),
                                    "sifPaciente", txtSIF.getTextDB(),
                                    "proprietarioPaciente", txtProprietario.getTextDB(),
                                    "bloqueadoWebPaciente", checkBloqueadoWeb.isSelected()?"true":"false"});

                    // Each contact's destinations are queued again for this filial's web base.
                    if(this.contatos.size() > 0) {
                        for(ContatoAlimento contato : this.contatos) {
                            for(String destino : contato.getDestinosProibidos()) {
                                if(Variaveis.exportarWebFilial) {
                                    DBUtil.insereExportaWeb(st2, "pacienteentidade", "I",
                                            new String[]{"codigoBase", rs.getString("fil_baseweb"),
                                                    "codigoPaciente", codigoPaciente,
                                                    "codigoEntidade", String.valueOf(contato.getCodigo()),
                                                    "codigoDestino", destino});
                                }
                            }
                        }
                    }

                }
            }
            Conexao.fecharStatement(st2);
        }
    }


    /**
     *
     * @return Retorna -1 se nada foi feito (novo paciente) ou o código do paciente incluído ou alterado
     */
    public int getCodigoPaciente() {
        return this.codigoPacienteInseridoAlterado;
    }


    /**
     * Applies the status to every panel, then overrides specific fields: convênio editable,
     * collection notes enabled, filial and code disabled, photo by status. In edit mode the
     * permission rules for name, sex and age follow.
     */
    private void controlaCampos(){
        // Some panels exist only for some types, so those are checked for null.
        if(this.panelAdicionalAlimento!=null){
            Funcoes.habilita(this.panelAdicionalAlimento, this.getStatus());
        }
        if(this.panelAdicional!=null){
            Funcoes.habilita(this.panelAdicional, this.getStatus());
        }
        Funcoes.habilita(this.panelMedicamento,this.getStatus());
        Funcoes.habilita(this.panelEndereco,this.getStatus());
        Funcoes.habilita(this.painelCentral,this.getStatus());
        Funcoes.habilita(this.panelContatos, this.getStatus());
        Funcoes.habilita(this.painelContatosOLD, this.getStatus());
        Funcoes.habilita(this.panelSuperior,this.getStatus());
        Funcoes.habilita(this.panelCobranca, this.getStatus());
        Funcoes.habilita(this.panelHistorico, this.getStatus());

        // Undoes whatever Funcoes.habilita did to these two fields.
        txtCodConvenio.setEditable(true);
        txtObsColeta.setEnabled(true);

        // Filial and code are always disabled here; novo, editar and excluir enable the filial
        // afterwards when needed.
        buttonFilial.setEnabled(false);
        textFilial.setEnabled(false);
        txtCodigo.setEnabled(false);
        labelFoto.setEnabled(getStatus()==2 || getStatus()==3);

        // Printing the card needs a saved record, so only status 3.
        this.buttonCarteira.setEnabled(getStatus()==3);
        this.destinosProibidos.habilitarCampos(this.getStatus()==2 || this.getStatus()==3);

        // Edit restrictions: each group is locked when the user has the plain "não alterar"
        // permission, or has the "lançado/conferido" one and the patient has such exams.
        if(this.getStatus()==3){
            // Example: no plain permission, the conditional one granted and exams exist, so the
            // name is locked. Without exams it stays editable.
            boolean naoAlterarNome = Acesso.getAcesso(this.ACESSO_NAO_ALTERAR_NOME) ? Acesso.getAcesso(this.ACESSO_NAO_ALTERAR_NOME) :
                    (Acesso.getAcesso(this.ACESSO_NAO_ALTERAR_NOME_LANCADO_CONFERIDO) ? this.verificaHaExamesLancadosConferidos() : false);
            boolean naoAlterarSexo = Acesso.getAcesso(this.ACESSO_NAO_ALTERAR_SEXO) ? Acesso.getAcesso(this.ACESSO_NAO_ALTERAR_SEXO) :
                    (Acesso.getAcesso(this.ACESSO_NAO_ALTERAR_SEXO_LANCADO_CONFERIDO) ? this.verificaHaExamesLancadosConferidos() : false);
            boolean naoAlterarIdade = Acesso.getAcesso(this.ACESSO_NAO_ALTERAR_IDADE) ? Acesso.getAcesso(this.ACESSO_NAO_ALTERAR_IDADE) :
                    (Acesso.getAcesso(this.ACESSO_NAO_ALTERAR_IDADE_LANCADO_CONFERIDO) ? this.verificaHaExamesLancadosConferidos() : false);

            txtNome.setEnabled(!naoAlterarNome);
            txtNomeSocial.setEnabled(!naoAlterarNome);
            comboSexo.setEnabled(!naoAlterarSexo);
            txtIdade.setEnabled(!naoAlterarIdade);
            txtDataNasc.setEnabled(!naoAlterarIdade);
            comboIdade.setEnabled(!naoAlterarIdade);
            bBuscaDataNasc.setEnabled(!naoAlterarIdade);

            // Run after the locks so the age field is enabled only when there is no valid birth
            // date.
            this.habilitaIdade();
            this.habilitaDUM();
        }

        labelFoto.controlaCampos(getStatus()==2 || getStatus()==3);
    }


    /**
     * Queries once per patient and caches the answer. An empty code answers false without
     * querying.
     */
    private boolean verificaHaExamesLancadosConferidos() {
        if (this.haExamesLancadosConferidos == null) {
            if (Funcoes.textoVazio(this.txtCodigo)) {
                this.haExamesLancadosConferidos = false;
                return false;
            }
            // Fills the cache field as a side effect, so later calls return without querying.
            this.buscaExamesLancadosConferidos();
        }

        return this.haExamesLancadosConferidos;
    }


    // Queries launched or checked exams for the current filial and the code in txtCodigo.
    private void buscaExamesLancadosConferidos() {
        try {
            this.haExamesLancadosConferidos = new PacienteService().verificaHaExamesLancadosConferidos(getCodigoFilial(), this.txtCodigo.getText());
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível verificar se há exames lançados/conferidos.\n" + e.getMessage(), e.getStackTrace());
            // A failed query counts as no exams, so the restrictions do not apply.
            this.haExamesLancadosConferidos = false;
        }
    }


    /**
     * D.U.M. is editable only for Feminino. A valid D.U.M. is cleared when the sex is not
     * Feminino; with no selection it is kept.
     */
    private void habilitaDUM(){
        txtDUM.setEnabled(comboSexo.getSelectedItem()!=null && comboSexo.getSelectedItem().equals("Feminino"));
        bBuscaDUM.setEnabled(comboSexo.getSelectedItem()!=null && comboSexo.getSelectedItem().equals("Feminino"));
        if(Funcoes.verificaData(txtDUM.getText()) && (comboSexo.getSelectedItem()!=null && !comboSexo.getSelectedItem().equals("Feminino"))){
            txtDUM.clear();
        }
    }


    /**
     * Clears all panels, grids, lists, flags and cached values. With isEdicao true the header
     * panel is kept, which buscaPacientePeloNome uses to keep the typed name.
     */
    private void limparCampos(Boolean isEdicao) {
        String filial = getCodigoFilial(); // Deve vir antes de limpar!
        if(this.panelAdicionalAlimento!=null){
            Funcoes.limpa(this.panelAdicionalAlimento);
        }
        if(this.panelAdicional!=null){
            Funcoes.limpa(this.panelAdicional);
        }
        Funcoes.limpa(panelMedicamento);
        Funcoes.limpa(panelEndereco);
        Funcoes.limpa(painelCentral);
        Funcoes.limpa(panelContatos);
        Funcoes.limpa(panelHistorico);
        // The header holds name, sex, birth date and photo, so it is kept when isEdicao is true.
        if(!isEdicao) {
            Funcoes.limpa(panelSuperior);
        }
        Funcoes.limpa(panelCobranca);
        Funcoes.limpa(panelEnvio);
        // The older-contacts grid and its detail panel are cleared by hand.
        this.modeloContatosOLD.clear();
        this.panelContatosOLD.limpar();
        // The filial captured before clearing is put back so lookups keep using it.
        textFilial.setText(filial);
        // Returns to the first tab for the next record.
        tabbedSouth.setSelectedIndex(0);
        txtDataNasc.clear();
        txtDUM.clear();
        labelDataHora.setText("");
        labelCarteira.setText("");

        labelFoto.setHorizontalAlignment(JLabel.CENTER);
        labelFoto.setText("<html><div align=center>Clique para <br>adicionar <br>imagem</div></html>");
        labelFoto.setBorder(new TitledBorder(""));
        labelFoto.setIcon(null);
        // Both copies of the photo are dropped so the next save has no image.
        fotoPaciente = null;
        labelFoto.setFotoPaciente(null);
        // Web password and apoio code are reset, since both steer salvar.
        senhaWeb = "";
        codigoApoiado = null;
        modeloMed.clear();
        modeloColetador.clear();
        if(!Funcoes.textoVazio(ParametrosGerais.getUfDefault())){
            comboMedico.setSelectedItem(ParametrosGerais.getUfDefault());
        }
        // Health and civil combos return to "Não informado", color to NAO_INFORMADO, gender and
        // sex to their station defaults.
        comboFumante.setSelectedItem(Tipos.tipoFumanteDiabetico("I"));
        comboDiabetico.setSelectedItem(Tipos.tipoFumanteDiabetico("I"));
        comboCor.setSelectedItem(RacaCorPaciente.NAO_INFORMADO);
        comboCivil.setSelectedItem(Tipos.tipoEstadoCivil("I"));
        this.setGeneroPadrao(false);
        this.setSexoPadrao(false);
        txtMae.clear();
        txtObsColeta.setText("");
        txtObservacao.setText("");
        txtClinico.setText("");
        txtEmail.clear();
        this.textDataValidade.clear();
        txtMatricula.setFormatterFactory(null);
        txtMatricula.clear();
        this.txtCodEmpresa.clear();
        this.txtDescEmpresa.clear();

        // Back to the blank indicação entry for C.
        if(tipoPaciente.equals("C") && comboIndicacao.getItemCount()>0) {
            this.comboIndicacao.setSelectedIndex(0);
        }
        this.destinosProibidos.limpar();
        // New list objects replace the contact lists; destinations are cleared in their editor.
        this.contatosOLD = new ArrayList<>();
        this.contatos = new ArrayList<>();
        this.contatoSelecionadoOLD = null;
        this.contatoSelecionado = null;
        if(this.dadosEntidade!=null) {
            this.dadosEntidade = null;
        }
        this.textCodigoCelula.clear();
        this.labelDescricaoCelula.setText("");
        checkBloqueado.setSelected(false);
        checkBloqueadoWeb.setSelected(false);
        this.checkNaoEnviarEmail.setSelected(false);
        this.checkNaoEnviarSms.setSelected(false);
        this.checkNaoEnviarWhatsApp.setSelected(false);

        this.labelNomeDadosContato.setText("");
        this.labelCargoDadosContato.setText("");
        this.labelEmailDadosContato.setText("");
        this.labelFoneDadosContato.setText("");
        this.labelCPFDadosContato.setText("");
        this.labelContatoDadosContato.setText("");
        this.lblDescConvenio.setText("");
        this.lblDescConvenio.setAviso(null);

        this.textCpfPagador.clear();
        txtAltura.clear();
        txtPeso.clear();
        // The exam cache is reset so the next patient is queried again.
        this.haExamesLancadosConferidos = null;

        this.txtResponsavel.clear();
        this.txtCPFResponsavel.clear();
        this.nomeAnterior = "";

        this.txtCodBairroCob.clear();
        this.txtCodCidadeCob.clear();
        // Removes the print-history items added by buscaDadosPaciente.
        this.menuCarteira.remove(itemInfo);
        this.menuCarteira.remove(itemLabel);
        this.labelCarteira.setUsuarioImp("");
        this.labelCarteira.setImpressa(null);
        // Ethnicity is reset to 0; nationality is set again by novo.
        this.setCodEtnia(0);
    }


	/**
	 * Runs the checks in order and stops at the first failure, showing a message and focusing the
	 * field. Only when all pass does it return true and salvar writes.
	 */
	@Override
	public boolean validaCampos() {
		// Edit mode needs a code, since salvar updates by it.
		if ((getStatus() == 3) && Funcoes.textoVazio(txtCodigo.getText())) {
			Funcoes.mensagem(this, "Campo código não informado", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(txtCodigo);
			return false;
		}
		if (txtNome.getText().trim().length() == 0) {
			Funcoes.mensagem(this, "Campo nome não informado", Funcoes.MENSAGEM_ERRO);
			txtNome.selectAll();
			txtNome.grabFocus();
			return false;
		}

		// For filial type C, height must be between 0 and 3; for V only negatives are refused.
		if (!Funcoes.textoVazio(txtAltura.getText()) && Variaveis.tipoFilialPadrao.equals("C") && (
				(Float.parseFloat(txtAltura.getText()) > 3.0) || (Float.parseFloat(txtAltura.getText()) < 0) )) {
			Funcoes.mensagem(this, "Campo altura com valor incorreto",
					Funcoes.MENSAGEM_ERRO);
			txtAltura.selectAll();
			txtAltura.grabFocus();
			return false;
		}
		if ((!Funcoes.textoVazio(txtAltura.getText())  && Variaveis.tipoFilialPadrao.equals("V") && (Float.parseFloat(txtAltura.getText()) < 0) )) {
			Funcoes.mensagem(this, "Campo altura com valor incorreto", Funcoes.MENSAGEM_ERRO);
			txtAltura.selectAll();
			txtAltura.grabFocus();
			return false;
		}
		// A filled birth date must be a valid date, and it may not be in the future.
		if (!Funcoes.textoVazio(txtDataNasc.getText())) {
			if (!Funcoes.verificaData(txtDataNasc.getText())) {
				Funcoes.mensagem(this,
						"Campo data de nascimento com valor incorreto",
						Funcoes.MENSAGEM_ERRO);
				txtDataNasc.selectAll();
				txtDataNasc.grabFocus();
				return false;
			}
		}
		
		if (!Funcoes.textoVazio(txtDataNasc.getText()) && Funcoes.verificaData(txtDataNasc.getText()) && Funcoes.stringToDate(txtDataNasc.getText()).compareTo(new Date()) > 0) {
			Funcoes.mensagem(this, "Data de nascimento deve ser menor ou igual ao dia atual", Funcoes.MENSAGEM_ERRO);
			txtDataNasc.selectAll();
			txtDataNasc.grabFocus();
			return false;
		}
		// D.U.M. must be valid, not in the future and not before the birth date.
		if (!Funcoes.textoVazio(txtDUM.getText())) {
			if (!Funcoes.verificaData(txtDUM.getText())) {
				Funcoes.mensagem(this, "Campo D.U.M. com valor incorreto",
						Funcoes.MENSAGEM_ERRO);
				txtDUM.selectAll();
				txtDUM.grabFocus();
				return false;
			}
		}
		if (!Funcoes.textoVazio(txtDUM.getText()) && Funcoes.verificaData(txtDUM.getText()) && Funcoes.stringToDate(txtDUM.getText()).compareTo(new Date()) > 0) {
			Funcoes.mensagem(this, "D.U.M. deve ser menor ou igual ao dia atual", Funcoes.MENSAGEM_ERRO);
			txtDUM.selectAll();
			txtDUM.grabFocus();
			return false;
		}
		// Example: birth date after D.U.M. fails; the same day passes, since only less than zero
		// is refused.
		if (!Funcoes.textoVazio(txtDUM.getText()) && Funcoes.verificaData(txtDUM.getText())
				&& !Funcoes.textoVazio(txtDataNasc.getText()) && Funcoes.verificaData(txtDataNasc.getText())
				&& Funcoes.stringToDate(txtDUM.getText()).compareTo(Funcoes.stringToDate(txtDataNasc.getText())) < 0) {
			Funcoes.mensagem(this, "D.U.M. deve ser maior ou igual a data de nascimento", Funcoes.MENSAGEM_ERRO);
			txtDUM.selectAll();
			txtDUM.grabFocus();
			return false;
		}
		// An invalid validity date is selected but focus is not moved.
		if (!Funcoes.textoVazio(textDataValidade.getText())) {
			if (!Funcoes.verificaData(textDataValidade.getText())) {
				Funcoes.mensagem(this,
						"Data de validade com valor incorreto", Funcoes.MENSAGEM_ERRO);
				textDataValidade.selectAll();
				return false;
			}
		}
		// A filled code with description "Não cadastrado" fails: bairro, city, cobrança bairro and
		// city (A only), convênio and doctor.
		if (!Funcoes.textoVazio(txtCodBairro.getText())
				&& txtDescBairro.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Bairro não localizado", Funcoes.MENSAGEM_ERRO);
			txtCodBairro.selectAll();
			txtCodBairro.grabFocus();
			return false;
		}
		if (!Funcoes.textoVazio(txtCodCidade.getText())
				&& txtDescCidade.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Cidade não localizada", Funcoes.MENSAGEM_ERRO);
			txtCodCidade.selectAll();
			txtCodCidade.grabFocus();
			return false;
		}
		if (tipoPaciente.equalsIgnoreCase("A") && !Funcoes.textoVazio(txtCodBairroCob.getText())
				&& txtDescBairroCob.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this,
					"Bairro da cobrança não localizado", Funcoes.MENSAGEM_ERRO);
			txtCodBairroCob.selectAll();
			txtCodBairroCob.grabFocus();
			return false;
		}
		if (tipoPaciente.equalsIgnoreCase("A") && !Funcoes.textoVazio(txtCodCidadeCob.getText())
				&& txtDescCidadeCob.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this,
					"Cidade da cobrança não localizada", Funcoes.MENSAGEM_ERRO);
			txtCodCidadeCob.selectAll();
			txtCodCidadeCob.grabFocus();
			return false;
		}
		if (!Funcoes.textoVazio(txtCodConvenio.getText())
				&& lblDescConvenio.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Convênio não localizado", Funcoes.MENSAGEM_ERRO);
			txtCodConvenio.selectAll();
			txtCodConvenio.grabFocus();
			return false;
		}
		// A prohibited convênio fails only when its code differs from the one loaded with the
		// patient.
		if (!Funcoes.textoVazio(txtCodConvenio.getText())
				&& verificaConvenioProibido()
				&& !txtCodConvenio.getText().equals(getCodConvenio())
				) {
			Funcoes.mensagem(this, "Convênio proibido", Funcoes.MENSAGEM_AVISO);
			txtCodConvenio.selectAll();
			txtCodConvenio.grabFocus();
			return false;
		}
		// For filial type A, conexão apoio needs a convênio.
		if (Variaveis.tipoFilialPadrao.equals("A")
				&& Funcoes.textoVazio(txtCodConvenio.getText())
				&& checkConexaoApoio.isSelected()) {
			Funcoes.mensagem(this, "O cliente não pode conectar como apoio se o Convênio não for informado", Funcoes.MENSAGEM_ERRO);
			txtCodConvenio.selectAll();
			txtCodConvenio.grabFocus();
			return false;
		}		
		if (!Funcoes.textoVazio(txtCodMedico.getText())
				&& txtDescMedico.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Médico não localizado", Funcoes.MENSAGEM_ERRO);
			txtCodMedico.selectAll();
			txtCodMedico.grabFocus();
			return false;
		}
		// A formatter exists only when the convênio sets a matrícula format. stringToValue throws
		// ParseException when the text does not match it. The empty mask counts as not filled.
		if ((txtMatricula.getFormatter()!=null) && (!Funcoes.textoVazio(txtMatricula.getText()))) {
			try {
				// Text equal to the formatter's output for null, the empty mask, counts as not
				// filled and skips validation.
				if (!txtMatricula.getText().equals(txtMatricula.getFormatter().valueToString(null)))
					txtMatricula.getFormatter().stringToValue(txtMatricula.getText());
			} catch (ParseException ex) {
				Funcoes.mensagem(this, "A matrícula digitada não foi validada pelo formato estipulado pelo convênio", Funcoes.MENSAGEM_ERRO);
				ScreenUtil.requisitarFoco(txtMatricula);
				return false;
			}
		}
		// A field without digits is treated as not filled.
		if (Variaveis.tipoFilialPadrao.equals("C") && Funcoes.temNumero(txtCPF.getText())) {
			// Any digit in the CPF field makes it subject to the CPF check.
			if (!ValidaDoc.checkDoc(txtCPF.getText(), ValidaDoc.CPF)) {
				Funcoes.mensagem(this, "Campo CPF inválido", Funcoes.MENSAGEM_ERRO);
				txtCPF.selectAll();
				ScreenUtil.requisitarFoco(txtCPF);
				return false;
			}
		}
		// The payer CPF is checked the same way.
		if (Variaveis.tipoFilialPadrao.equals("C")
				&& Funcoes.temNumero(textCpfPagador.getText()) 
				&& !ValidaDoc.checkDoc(textCpfPagador.getText(), ValidaDoc.CPF)) {
			Funcoes.mensagem(this, "Campo CPF pagador inválido", Funcoes.MENSAGEM_ERRO);
			textCpfPagador.selectAll();
			ScreenUtil.requisitarFoco(textCpfPagador);
			return false;
		}		
		// Fails when, outside filial type C, a natural person's document field holds an invalid
		// CPF, or when the CPF field holds an invalid one for any type.
		if ((!Variaveis.tipoFilialPadrao.equals("C") && comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F"))
				&& Funcoes.temNumero(txtCNPJ.getText()) 
					&& !ValidaDoc.checkDoc(txtCNPJ.getText(), ValidaDoc.CPF)) 
				|| (Funcoes.temNumero(txtCPF.getText()) && !ValidaDoc.checkDoc(txtCPF.getText(), ValidaDoc.CPF))) {
			Funcoes.mensagem(this, "Campo CPF inválido", Funcoes.MENSAGEM_ERRO);
			// Focus goes to the document field for filial type A and to the CPF field otherwise.
			txtCNPJ.selectAll();
			if (Variaveis.tipoFilialPadrao.equals("A")) {
				ScreenUtil.requisitarFoco(txtCNPJ);
			} else {
				ScreenUtil.requisitarFoco(txtCPF);
			}
			return false;
		}
		// Pessoa jurídica with digits in the document field needs a valid CNPJ.
		if (comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("J"))
					&& Funcoes.temNumero(txtCNPJ.getText())
						&& !ValidaDoc.checkDoc(txtCNPJ.getText(), ValidaDoc.CNPJ)) {
			Funcoes.mensagem(this, "Campo CNPJ inválido", Funcoes.MENSAGEM_ERRO);
			txtCNPJ.selectAll();
			ScreenUtil.requisitarFoco(txtCNPJ);
			return false;
		}
		
		// A filled e-mail list must pass the field's own content check; no message is shown here.
		if (!Funcoes.textoVazio(txtEmail.getText())
				&& !txtEmail.isConteudoValido()) {
			txtEmail.selectAll();
			txtEmail.grabFocus();
			return false;
		}
		// Espécie and raça must exist when filled.
		if (!Funcoes.textoVazio(txtCodEspecie.getText())
				&& txtDescEspecie.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Espécie não localizada", Funcoes.MENSAGEM_ERRO);
			txtCodEspecie.selectAll();
			txtCodEspecie.grabFocus();
			return false;
		}
		if (!Funcoes.textoVazio(txtCodRaca.getText())
				&& txtDescRaca.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Raca não localizada", Funcoes.MENSAGEM_ERRO);
			txtCodRaca.selectAll();
			txtCodRaca.grabFocus();
			return false;
		}
		// Fails when the selected sex text is empty, the blank entry added with the empty-sex
		// parameter.
		if (Funcoes.textoVazio(comboSexo.getSelectedItem().toString())) {
			Funcoes.mensagem(this, "Sexo não informado", Funcoes.MENSAGEM_ERRO);
			ScreenUtil.requisitarFoco(comboSexo);
			return false;
		}
		// Com nome social e sem gênero informado, pede confirmação; caso contrário valida o cartão SUS
		if(!Funcoes.textoVazio(txtNomeSocial) && comboGenero.getSelectedItem().toString().equalsIgnoreCase("Não informado") ) {
			// A social name with gender "Não informado" asks for confirmation instead of checking
			// the SUS card.
			int opcao = Funcoes.mensagem(this, "O \"Gênero\" do paciente com nome social não foi informado.\n" + 
					"Tem certeza que deseja continuar?",Funcoes.MENSAGEM_PERGUNTA);
			// NO_OPTION sends the user back to the gender field. Any other answer falls through to
			// the remaining checks.
			if(opcao == JOptionPane.NO_OPTION) {
				ScreenUtil.requisitarFoco(comboGenero);
				return false;
			}
		}else {
			// Without that combination, the SUS card is validated here.
			if(!validaCartaoSUS()) {
				return false;
			}
		}
		// Age above 150 fails for C.
		if (tipoPaciente.equalsIgnoreCase("C") && !Funcoes.textoVazio(txtIdade)
				&& !isIdadeValida(Integer.parseInt(txtIdade.getText()))) {
			Funcoes.mensagem(this, "A idade informada é inválida.", Funcoes.MENSAGEM_AVISO);
			txtIdade.selectAll();
			ScreenUtil.requisitarFoco(txtIdade);
			return false;
		}
		// Java reads this as (not valid and exigir and incapacitado) or (responsável empty and its
		// CPF with digits). The second part applies to every type regardless of parameters.
		if(!validarResponsavel() && ParametrosGerais.isExigirResponsavelPacienteIncapacitado()
				&& checkIncapacitado.isSelected() || Funcoes.textoVazio(txtResponsavel) && Funcoes.temNumero(txtCPFResponsavel.getText())) {
			Funcoes.mensagem(this, "Responsável não informado.", Funcoes.MENSAGEM_AVISO);
			return false;
		}
		
		// Age in years only; an age in months or days counts as 0.
		int idadePaciente = buscaIdadePaciente();
        
		// Type-specific required fields: owner for V; razão social, trade name and a known stock
		// cell for A.
		if(tipoPaciente.equalsIgnoreCase("V")) {
			if (Funcoes.textoVazio(txtProprietario.getText())) {
				Funcoes.mensagem(this, "Campo proprietário não foi preenchido", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(txtProprietario);
				return false;
			}
		} else if(tipoPaciente.equalsIgnoreCase("A")) {
						
			// Razão social and trade name are required for companies.
			if (Funcoes.textoVazio(txtRazaoSocial.getText())) {
				Funcoes.mensagem(this, "Campo razão social não foi preenchido", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(txtRazaoSocial);
				return false;
			}
			
			if (Funcoes.textoVazio(txtNome.getText())) {
				Funcoes.mensagem(this, "Campo fantasia não foi preenchido", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(txtNome);
				return false;
			}
			
			// A stock cell code that was not found blocks the save.
			if(!Funcoes.textoVazio(textCodigoCelula.getText()) && labelDescricaoCelula.getText().equals("Não cadastrado")) {
				Funcoes.mensagem(this, "Célula de Estoque não localizada", Funcoes.MENSAGEM_ERRO);
				return false;
			}
			
		} else if(tipoPaciente.equalsIgnoreCase("C")) {
			// Minor limit is getMenorIdadePaciente, or 18 when that returns 0. With 0 and an age
			// of 16 years, menorIdade is true; any age typed in months or days also counts as
			// minor.
			boolean menorIdade = idadePaciente < (ParametrosGerais.getMenorIdadePaciente() == 0 ? 18 : ParametrosGerais.getMenorIdadePaciente());
			// The permission decides whether a missing e-mail is a question or a hard stop.
			boolean exigirEmail = Acesso.getAcesso(ACESSO_NAO_INFORMAR_EMAIL);

			// With the birth-date parameter, an empty or invalid birth date fails.
			if(ParametrosGerais.isExigirDataNascimentoPaciente() && (Funcoes.textoVazio(txtDataNasc.getText()) || !Funcoes.verificaData(txtDataNasc.getText()))) {
				Funcoes.mensagem(this, "Data de nascimento não informada", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(txtDataNasc);
				return false;
			}
			
			// When this branch applies, the e-mail, parent, indicação and empresa checks in the
			// else branch are not run, even when the RG is filled.
			if (!Funcoes.textoVazio(txtIdade) && Integer.parseInt(txtIdade.getText()) > ParametrosGerais.getMenorIdadePaciente() && ParametrosGerais.isExigeRegistroGeral() && !checkRGNaoInformado.isSelected()) {
				if (Funcoes.textoVazio(txtRG)) {
					Funcoes.mensagem(this, "Informe o RG.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(txtRG);
					return false;
				}
				
			} else {
				
				// Minors with the e-mail parameter must have an e-mail unless "Não informado" is
				// ticked.
				if(ParametrosGerais.isExigirEmailMenor() && Funcoes.textoVazio(txtEmail.getText()) && !checkEmail.isSelected() && menorIdade) {
					Funcoes.mensagem(this, "E-mail não informado", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(txtEmail);
					return false;
					
				} else if(ParametrosGerais.isExigirEmailPaciente() && exigirEmail && Funcoes.textoVazio(txtEmail.getText()) && !checkEmail.isSelected()) {
					// With the permission, a missing e-mail only asks; Não returns to the field
					// and any other answer goes on.
					int opcao = Funcoes.mensagem(this, "E-mail não informado, deseja continuar?", Funcoes.MENSAGEM_PERGUNTA, false);
					if(opcao == JOptionPane.NO_OPTION) {
						ScreenUtil.requisitarFoco(txtEmail);
						return false;
					}
				} else {
					// Without the permission a missing e-mail is refused.
					if(ParametrosGerais.isExigirEmailPaciente() && !exigirEmail && Funcoes.textoVazio(txtEmail.getText()) && !checkEmail.isSelected()) {
						Funcoes.mensagem(this, "E-mail não informado.", Funcoes.MENSAGEM_AVISO);
						ScreenUtil.requisitarFoco(txtEmail);
						return false;
					} 
					
					// Minors need mother, father or responsável when that parameter is on.
					if(ParametrosGerais.isExigirPaiMaeMenor() && Funcoes.textoVazio(txtMae) && Funcoes.textoVazio(txtPai) && Funcoes.textoVazio(txtResponsavel) && menorIdade) {
						Funcoes.mensagem(this, "Mãe, pai e responsável não informados.", Funcoes.MENSAGEM_AVISO);
						ScreenUtil.requisitarFoco(txtMae);
						return false;
					}else if(ParametrosGerais.isExigirIndicacaoPaciente() && comboIndicacao.getSelectedIndex() <= 0) {
						Funcoes.mensagem(this, "Indicação não informada.", Funcoes.MENSAGEM_AVISO);
						ScreenUtil.requisitarFoco(comboIndicacao);
						return false;
					}else if(ParametrosGerais.isExigirEmpresaPaciente() && 
							(Funcoes.textoVazio(txtCodEmpresa.getText()) || txtDescEmpresa.getText().equalsIgnoreCase("Não cadastrado"))
							|| !Funcoes.textoVazio(txtCodEmpresa.getText()) && (Funcoes.textoVazio(txtDescEmpresa) || txtDescEmpresa.getText().equalsIgnoreCase("Não cadastrado"))) {
						// Fails when the company is required and empty or unknown, or when a typed
						// code has no valid name. The first tab, which holds the field, is
						// selected.
						Funcoes.mensagem(this, "Empresa não informada.", Funcoes.MENSAGEM_AVISO);
						if(tabbedSouth.getSelectedIndex()>0) {
							tabbedSouth.setSelectedIndex(0);
						}
						ScreenUtil.requisitarFoco(txtCodEmpresa);
						return false;
					}
				}
			}
			// For filial type C, a filled responsável needs a valid responsável CPF.
			if (Variaveis.tipoFilialPadrao.equals("C") && !Funcoes.textoVazio(txtResponsavel.getText()) && !ValidaDoc.checkDoc(txtCPFResponsavel.getText(), ValidaDoc.CPF)) {
				Funcoes.mensagem(this, "Campo CPF responsável inválido", Funcoes.MENSAGEM_ERRO);
				txtCPFResponsavel.selectAll();
				ScreenUtil.requisitarFoco(txtCPFResponsavel);
				return false;
			}else if(!validarResponsavel() && Funcoes.temNumero(txtCPFResponsavel.getText())
					&& !ValidaDoc.checkDoc(txtCPFResponsavel.getText(), ValidaDoc.CPF)) {
				// Reached when validarResponsavel fails and the responsável CPF has digits but is
				// invalid.
				Funcoes.mensagem(this, "Responsável não informado.", Funcoes.MENSAGEM_AVISO);
				txtCPF.selectAll();
				return false;
			}
					
		}	
		// The document requirement depends on type and age; see exigeCpfCnpj.
		if (exigeCpfCnpj(idadePaciente)) {
			if (!validaCampoVazio()) {
				return false;
			}
		}
		// Address, number, bairro, CEP, city and phone are each required by their own parameter.
		// The phone counts as filled when it has any digit.
		if (ParametrosGerais.isExigirEndereco() && Funcoes.textoVazio(txtEndereco.getText())) {
			Funcoes.mensagem(this, "Endereço não informado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtEndereco);
			return false;
		}
		if (ParametrosGerais.isExigirEndereco() && Funcoes.textoVazio(txtNumero.getText())) {
			Funcoes.mensagem(this, "Número de endereço não informado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtNumero);
			return false;
		}
		if (ParametrosGerais.isExigirBairro() && Funcoes.textoVazio(txtCodBairro.getText())) {
			Funcoes.mensagem(this, "Bairro não informado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtCodBairro);
			return false;
		}
		if (ParametrosGerais.isExigirCEP() && Funcoes.textoVazio(txtCEP.getText())) {
			Funcoes.mensagem(this, "CEP não informado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtCEP);
			return false;
		}
		if (ParametrosGerais.isExigirCidade() && Funcoes.textoVazio(txtCodCidade.getText())) {
			Funcoes.mensagem(this, "Cidade não informada", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtCodCidade);
			return false;
		}
		if (ParametrosGerais.isExigirTelefone() && !Funcoes.temNumero(txtFone.getText())) {
			Funcoes.mensagem(this, "Fone não informado", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(txtFone);
			return false;
		}

		// A filled CEP must be exactly 9 characters, the width txtCEP was built with.
		if (!Funcoes.textoVazio(txtCEP.getText())) {
			if (txtCEP.getText().trim().length() != 9) {
				Funcoes.mensagem(this, "CEP Inválido", Funcoes.MENSAGEM_ERRO);
				txtCEP.grabFocus();
				return false;
			}
		}
		// The cobrança CEP size is checked only for filial type A.
		if (!Funcoes.textoVazio(txtCEPCob)) {
			if (!CEP.tamanhoDoCepCorreto(txtCEPCob) && Variaveis.tipoFilialPadrao.equals("A")) {
				Funcoes.mensagem(this, "CEP Inválido", Funcoes.MENSAGEM_ERRO);
				txtCEPCob.grabFocus();
				return false;
			}
		}
		return true;
	}

    
    /**
     * Checks that the required document is present: for filial type A the document field (CNPJ, or
     * CPF for a natural person), for C and V the CPF field.
     */
    private boolean validaCampoVazio() {
        String mensagem = "";
        TTextField text = txtCPF;
        // The message for A changes to CPF when the person type is natural.
        if(Variaveis.tipoFilialPadrao.equals("A") && !Funcoes.temNumero(txtCNPJ.getText())) {
            mensagem = "CNPJ não informado";
            text = txtCNPJ;
            if(comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F")))
                mensagem = "CPF não informado";
        } else if((Variaveis.tipoFilialPadrao.equals("C") || Variaveis.tipoFilialPadrao.equals("V")) && !Funcoes.temNumero(txtCPF.getText())) {
            mensagem = "CPF não informado";
            text = txtCPF;
        }
        
        // Any message set above means the document is missing.
        if (!Funcoes.textoVazio(mensagem)){
            Funcoes.mensagem(this, mensagem, Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(text);
            return false;
        }
        return true;
    }

    
    /**
     * Example: parameter on, filial type C, minimum age 12: 15 years needs the document, 10 does
     * not, and a minimum of 0 never requires it. Any other filial type requires it whenever the
     * parameter is on.
     */
    private boolean exigeCpfCnpj(Integer idadePaciente) {

        if (ParametrosGerais.isExigirCPFCNPJ()) {
            if (!Variaveis.tipoFilialPadrao.equals("C")) {
                return true;

                // Para filial do tipo "C" a exigencia depende da idade minima
            } else if (ParametrosGerais.getIdadeMinimaCPFPaciente() > 0
                    && ParametrosGerais.getIdadeMinimaCPFPaciente() <= idadePaciente) {
                return true;
            }
        }
        return false;

    }


    /**
     * Retorna a idade do paciente em anos
     */
    private int buscaIdadePaciente(){

        // Returns 0 unless the age text is numeric and the unit is years.
        int idade = 0;

        // Compares the unit with Tipos.tipoIdade("A") to keep only ages in years.
        if (Funcoes.isNumeric(txtIdade.getText()) && comboIdade.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoIdade("A"))){

            idade = Integer.parseInt(txtIdade.getText());

        }
        return idade;

    }


    /**
     * Fails only for C with an empty responsável, and then moves focus to that field.
     */
    public boolean validarResponsavel(){

        if (tipoPaciente.equalsIgnoreCase("C") && Funcoes.textoVazio(txtResponsavel)){
            
            ScreenUtil.requisitarFoco(txtResponsavel);
            return false;

        }

        return true;

    }


    /**
     * Bairro search: a pick fills the code, and focus goes back so the focus-loss lookup fills the
     * name.
     */
    private void buscaBairro() {
        Hashtable resultado = Pesquisas.bairro(getTopLevelAncestor(), true);
        if(resultado != null)
            txtCodBairro.setText(resultado.get("bai_codigo").toString());
        txtCodBairro.requestFocus();
    }


    /**
     * Same pattern for city, and for the cobrança and medication searches below.
     */
    private void buscaCidade() {
        Hashtable resultado = Pesquisas.cidade(getTopLevelAncestor(), true);
        if(resultado != null)
            txtCodCidade.setText(resultado.get("cid_codigo").toString());
        txtCodCidade.requestFocus();
    }


    private void buscaBairroCobranca() {
        Hashtable resultado = Pesquisas.bairro(getTopLevelAncestor(), true);
        if(resultado != null)
            txtCodBairroCob.setText(resultado.get("bai_codigo").toString());
        txtCodBairroCob.requestFocus();
    }


    private void buscaCidadeCobranca() {
        Hashtable resultado = Pesquisas.cidade(getTopLevelAncestor(), true);
        if(resultado != null)
            txtCodCidadeCob.setText(resultado.get("cid_codigo").toString());
        txtCodCidadeCob.requestFocus();
    }


    private void buscaMedicamento() {
        Hashtable resultado = Pesquisas.medicamentos(getTopLevelAncestor(), true);
        if(resultado != null)
            txtCodMedicamento.setText(resultado.get("mto_codigo").toString());
        txtCodMedicamento.requestFocus();
    }


    /**
     * Prohibited convênios are offered only with ACESSO_CONVENIO_PROIBIDO.
     */
    private void buscaConvenio() {
        Hashtable resultado = Pesquisas.convenio(getTopLevelAncestor(), true
                                                 , Acesso.getAcesso(ACESSO_CONVENIO_PROIBIDO));
        if(resultado != null)
            txtCodConvenio.setText(resultado.get("con_codigo").toString());
        txtCodConvenio.requestFocus();
    }


    /**
     * A pick fills all three doctor key parts; focus on the UF combo lets its focus-loss lookup
     * fetch the name.
     */
    private void buscaMedico() {
        Hashtable resultado = Pesquisas.medico(getTopLevelAncestor(), true);
        if(resultado != null) {
            comboConselho.setSelectedItem(resultado.get("med_conselho").toString());
            txtCodMedico.setText(resultado.get("med_crm").toString());
            comboMedico.setSelectedItem(resultado.get("med_uf").toString());
        }
        comboMedico.requestFocus();
    }


    private void buscaEspecie() {
        Hashtable resultado = Pesquisas.especie(getTopLevelAncestor(), true);
        if(resultado != null) {
            txtCodEspecie.setText(resultado.get("epc_codigo").toString());
        }
        txtCodEspecie.requestFocus();
    }


    /**
     * Raça search needs a valid espécie, and it lists only that espécie's raças.
     */
    private void buscaRaca() {
        if (txtCodEspecie.getText().trim().length() == 0
            || txtDescEspecie.getText().equalsIgnoreCase("Não cadastrado")) {
            Funcoes.mensagem(this,
                "Selecione uma espécie antes de selecionar uma raça",
                Funcoes.MENSAGEM_AVISO);
        } else {
            Hashtable resultado = Pesquisas.raca( getTopLevelAncestor(),txtCodEspecie.getText(),false);

            if(resultado != null) {
                txtCodRaca.setText(resultado.get("rac_codigo").toString());
            }
            txtCodRaca.requestFocus();
     }
    }


    /**
     * Company search limited to type "E"; the chosen entity is then reloaded in the current filial
     * to get its trade name.
     */
    private void buscaEmpresa() {
        EntidadeVO bean = (EntidadeVO)new EntidadeService().pesquisaVO(
                Laboratorio.getInstancia(), new EntidadeVO(), "Pesquisando Empresas",
                7, true, new String[]{"E"});

        if(bean != null) {
            EntidadeBean vo = null;
            // An empty filial field falls back to the default filial.
            String codigoFilial = Funcoes.textoVazio(textFilial) ? Variaveis.filialPadrao : textFilial.getText();
            try {
                vo = (EntidadeBean) new EntidadeService().get(codigoFilial, String.valueOf(bean.getCodigo()));
            } catch (Exception e) {
                Funcoes.mensagem(this, "Não foi possível buscar dados da empresa.", Funcoes.MENSAGEM_AVISO);
                return;
            }

            // Not found in this filial clears both fields.
            if (vo != null) {
                txtCodEmpresa.setText(String.valueOf(vo.getCodigo()));
                txtDescEmpresa.setText(vo.getFantasia());
                txtDescEmpresa.setCaretPosition(0);
            } else {
                txtCodEmpresa.setText("");
                txtDescEmpresa.setText("");
            }
        }
        txtCodEmpresa.requestFocus();
    }


    /**
     * Returns true when the caller should stop: an existing patient was loaded or the user went
     * back to the name. It returns isCadastrarNovo when the user chose a new record, and false
     * when the check did not run.
     */
    private Boolean buscaPacientePeloNome() {
        // Passed to limparCampos as true, so the typed name in the header survives.
        Boolean isEdicao = true;
        // Runs only with a name, the search parameter on and a name that differs from
        // nomeAnterior.
        if (!Funcoes.textoVazio(txtNome.getText()) && ParametrosGerais.getBuscaNomePaciente() && alterouNome()) {
            try {
                // Patients whose name matches in this filial, listed in the selection dialog.
                ArrayList<PacienteVO> paciente = getPaciente();
                if (!paciente.isEmpty()) {
                    SelecionarPacienteExistente telaSelecionarPacienteExistente = new SelecionarPacienteExistente(Laboratorio.getInstancia(), paciente);
                    telaSelecionarPacienteExistente.setLocationRelativeTo(getTopLevelAncestor());
                    telaSelecionarPacienteExistente.setVisible(true);
                    // The dialog's "new record" choice is kept so salvar does not repeat this
                    // check.
                    isCadastrarNovo = telaSelecionarPacienteExistente.isCadastrarNovo();
                    limparCampos(isEdicao);
                    // A picked patient replaces the form.
                    if (telaSelecionarPacienteExistente.isOK()) {
                        PacienteVO pac = telaSelecionarPacienteExistente.getPaciente();
                        buscaDadosPaciente(String.valueOf(pac.getCodigo()), ACESSO_LAB_APOIO, false);
                        return true;
                    } else if (isCadastrarNovo) {
                        // The new name becomes the base, so later focus changes do not ask again.
                        nomeAnterior = txtNome.getText();
                        return isCadastrarNovo;
                    } else {
                        // Going back restores the previous name when there was one.
                        if (!Funcoes.textoVazio(nomeAnterior))
                            txtNome.setText(nomeAnterior);
                        ScreenUtil.requisitarFoco(txtNome);
                        return true;
                    }
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Paciente");
            }
        }
        return false;
    }

    
    /**
     * Case-insensitive comparison with the last accepted name.
     */
    private boolean alterouNome(){
        return !txtNome.getText().equalsIgnoreCase(nomeAnterior);
    }


    private ArrayList getPaciente() throws Exception {
        PacienteService service = new PacienteService();
        return service.getVOPaciente(getCodigoFilial(), txtNome.getText());
    }


    /** 
     * Verifica se o CPF digitado ja pertence a outro paciente cadastrado
    */
    private void buscaPacientePeloCPF() {
        // Passed as false, so a found duplicate replaces the whole form, header included.
        Boolean isEdicao = false;
        // Needs a valid CPF and the busca-CPF parameter.
        if (!Funcoes.textoVazio(txtCPF.getText().trim())
                && ValidaDoc.checkDoc(txtCPF.getText(), ValidaDoc.CPF)
                && ParametrosGerais.getBuscaCPF()) {
            try {

                Statement st = Conexao.getStatement();
                StringBuilder buf = new StringBuilder("select pac_codigo, pac_nome from paciente ");
                buf.append(" where fil_codigo=");
                buf.append(getCodigoFilial());
                buf.append(" and pac_cpf=?");

                ResultSet rs = null;
                PreparedStatement ps = null;

                try {
                    // The CPF is bound as a parameter; the filial is appended to the SQL text.
                    ps = st.getConnection().prepareStatement(buf.toString());
                    ps.setString(1, txtCPF.getText());
                    rs = ps.executeQuery();
                    if (rs != null && rs.next()) {

                        // In insert mode any hit is a duplicate; in edit mode only another code.
                        if(getStatus() == 2 ||
                                rs.getInt("pac_codigo") != Integer.parseInt(txtCodigo.getText())) {

                            // Set while the question is open so salvar and cancelar return at
                            // once.
                            isVerificadoCPF = true;
                            int opcao = Funcoes.mensagem(this, "Paciente já cadastrado com o código " + rs.getString("pac_codigo")
                                                         + ".\n(" + rs.getString("pac_nome") + ")\nDeseja alterar o CPF digitado?\n"
                                                         + "Clique [Sim] para alterar o CPF e clique [Não] "
                                                         + "para localizar o paciente já cadastrado",
                                                         Funcoes.MENSAGEM_PERGUNTA);
                            // Cleared for both answers, so Sim leaves it empty for a new CPF.
                            txtCPF.clear();
                            isVerificadoCPF = false;
                            if(opcao == JOptionPane.NO_OPTION){
                                // The found patient becomes the edited one when none was set or
                                // the first one is still shown, and trocarPaciente is still true.
                                if ((Funcoes.textoVazio(codigoPacienteEdicao) || codigoPacienteEdicao.equals(txtCodigo.getText())) && trocarPaciente){
                                    codigoPacienteEdicao = rs.getString("pac_codigo");
                                }
                                limparCampos(isEdicao);
                                txtCodigo.setText(rs.getString("pac_codigo"));
                                buscaDadosPaciente(txtCodigo.getText(), ACESSO_LAB_APOIO, false);
                            }
                            ScreenUtil.requisitarFoco(txtCPF);
                        }
                    }
                } finally {
                    // The result set and prepared statement are closed here; the base statement is
                    // closed after.
                    if(rs != null) rs.close();
                    if(ps != null) ps.close();
                }
                Conexao.fecharStatement(st);
            } catch(Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Paciente");
            }
        }
    }


    /**
     * Filial search: a pick fills the field, and focus returns so its focus listener runs the next
     * step.
     */
    private void pesquisaFilial() {
        Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(), false);
        if(resultado != null)
            textFilial.setText(resultado.get("fil_codigo").toString());
        ScreenUtil.requisitarFoco(textFilial);
    }


    /**
     * Stock-cell search; the button is enabled in the dialog according to the CelulaEstoque module
     * permission.
     */
    private void buscaCelula() {
        AbstractThreadVO bean = new CelulaEstoqueService().pesquisaVO(
                getTopLevelAncestor(), new CelulaEstoqueVO(),
                "Pesquisando célula de estoque",
                Acesso.getAcesso(CelulaEstoque.getModuloAcesso()));
        if(bean != null) {
            textCodigoCelula.setText(((CelulaEstoqueVO)bean).getCodigo().toString());
        }
        textCodigoCelula.requestFocus();
    }


    @Override
    public void pressioneiF2() {
        // F2 opens the search or date picker for whichever field has focus; only the first match
        // in this list runs.
        if (textCodigoCelula.hasFocus())
            buscaCelula();
        else if (txtDataNasc.hasFocus())
            Funcoes.mostraData(txtDataNasc, bBuscaDataNasc, painelCentral, true);
        else if (txtDUM.hasFocus())
            Funcoes.mostraData(txtDUM, bBuscaDUM, painelCentral, true);
        else if (txtCodBairro.hasFocus())
            buscaBairro();
        else if (txtCodCidade.hasFocus())
            buscaCidade();
        else if (txtCodBairroCob.hasFocus())
            buscaBairroCobranca();
        else if (txtCodCidadeCob.hasFocus())
            buscaCidadeCobranca();
        else if (txtCodMedicamento.hasFocus())
            buscaMedicamento();
        else if (txtCodConvenio.hasFocus())
            buscaConvenio();
        else if (textFilial.hasFocus())
            pesquisaFilial();
        else if(txtCodMedico.hasFocus())
            buscaMedico();
        else if(txtCodEspecie.hasFocus())
            buscaEspecie();
        else if(txtCodRaca.hasFocus())
            buscaRaca();
        else if(txtCodEmpresa.hasFocus())
            buscaEmpresa();
        else if (textDataValidade.hasFocus())
            Funcoes.mostraData(textDataValidade, buttonBuscaValidade, (JPanel) buttonBuscaValidade.getParent(), true);
        else if (textCodigoColetador.hasFocus())
            pesquisaColetadorContato(textCodigoColetador, labelDescricaoColetador, "C");
        else if (textCodigoContato.hasFocus())
            menuContato.show(textCodigoContato, 0, textCodigoContato.getHeight());
    }


    /**
     * Exam history opens only when the dialog exists and there is a code.
     */
    private void visualizarExamesRealizados() {
        VisualizaHistoricoExamesRealizados visualiza = VisualizaHistoricoExamesRealizados.novaInstancia(getTopLevelAncestor());
        if (visualiza != null && !Funcoes.textoVazio(txtCodigo.getText())) {
            visualiza.buscaDados(getCodigoFilial(), txtCodigo.getText());
            visualiza.setVisible(true);
        }
    }

    
    /**
     * The contact dialog receives filial, code and name.
     */
    private void registrarContato() {
        RegistroContato registroContato = RegistroContato.novaInstancia(getTopLevelAncestor());
        if (registroContato != null && !Funcoes.textoVazio(txtCodigo.getText())) {
            registroContato.setCodigoFilial(getCodigoFilial());
            registroContato.setCodigoPaciente(txtCodigo.getText());
            registroContato.setNomePaciente(txtNome.getText());
            registroContato.setVisible(true);
        }
    }

    
    /**
     * E-mail/SMS log for the current patient, loaded before the dialog is shown.
     */
    private void historicoEnvioEmailSMS() {
        VisualizaHistoricoEnvioEmailSMS envioEmailSMS = VisualizaHistoricoEnvioEmailSMS.novaInstancia(getTopLevelAncestor());
        if (envioEmailSMS != null && !Funcoes.textoVazio(txtCodigo.getText())) {
            envioEmailSMS.setCodigoFilial(getCodigoFilial());
            envioEmailSMS.setCodigoPaciente(txtCodigo.getText());
            envioEmailSMS.carregaLogEmailSms();
            envioEmailSMS.setVisible(true);
        }
    }


    /**
     * Contact history with the register and remove permissions; earlier histories are always
     * turned off.
     */
    private void historicoContatoPaciente() {
        boolean acessoRegistrarContatoPaciente = Acesso.getAcesso(ACESSO_REGISTRAR_CONTATO);
        boolean acessoRemoverContatoPaciente = Acesso.getAcesso(ACESSO_REMOVER_CONTATO);
        HistoricoContatoPaciente contatoPaciente = HistoricoContatoPaciente.novaInstancia(getTopLevelAncestor());
        if (contatoPaciente != null && !Funcoes.textoVazio(txtCodigo.getText())) {
            contatoPaciente.setCodigoFilial(getCodigoFilial());
            contatoPaciente.setCodigoPaciente(txtCodigo.getText());
            contatoPaciente.setNomePaciente(txtNome.getText());
            contatoPaciente.setPossuiAcessoRegistrarContato(acessoRegistrarContatoPaciente);
            contatoPaciente.setPossuiAcessoRemoverContato(acessoRemoverContatoPaciente);
            // Access to earlier histories is always false from this screen.
            contatoPaciente.setPossuiAcessoHistoricosAnteriores(false);
            contatoPaciente.buscaHistorico();
            contatoPaciente.setVisible(true);
        }
    }


    /**
     * Needs filial and code; the term screen receives the filial joined with the copy filiais.
     */
    private void termoConsentimento() {
        if (!StringUtil.isEmpty(textFilial.getText()) && !StringUtil.isEmpty(txtCodigo.getText())) {
            InfoRequisicaoTermoConsentimento termo = new InfoRequisicaoTermoConsentimento(
                    Laboratorio.getInstancia(),
                    getFiliais(textFilial.getText()),
                    txtCodigo.getText(),
                    true
            );
            termo.setVisible(true);
        }
    }


    /**
     * Static so other code can check access to this screen without an instance.
     */
    public static long getModuloAcesso() {
       return Long.parseLong("0200300100");
    }


  /**
   * Loads an image file into fotoPaciente, creating the icon only when none exists.
   */
  private void colocaFoto(String foto) {
    if (fotoPaciente == null) {
      fotoPaciente = new ImageIcon();
    }
    fotoPaciente.setImage(Toolkit.getDefaultToolkit().getImage(foto));
    // Clearing the icon first means the reused ImageIcon is set as a different value, so the label
    // repaints with the new image.
    labelFoto.setIcon(null);
    labelFoto.setIcon(fotoPaciente);
    labelFoto.setBorder(null);
    labelFoto.setText("");
  }


  /**
   * Shows a decoded image, or the placeholder text and frame when img is null.
   */
  private void colocaFoto(ImageIcon img) {
    fotoPaciente = img;
    if (fotoPaciente == null) {
      labelFoto.setText("<html><div align=center>Clique para <br>adicionar <br>imagem</div></html>");
      labelFoto.setBorder(new TitledBorder(""));
    } else {
      labelFoto.setIcon(null);
      labelFoto.setIcon(fotoPaciente);
      labelFoto.setBorder(null);
      labelFoto.setText("");
    }
  }


  public String getRetornoParaPesquisa() {
    return retornoParaPesquisa;
  }


  /**
   * Only outside status 1, because the view pair exists once a record is shown.
   */
  private void mudaDataHora() {
    if (getStatus() != 1) {
      labelDataHora.mostrar(labelDataHora.mostrando() == 2 ? 1 : 2);
    }
  }


  /**
   * Handles the components built with this as listener, by event source.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == buttonBuscaCelula) {
      buscaCelula();
    } else if (e.getSource() == buttonFilial) {
      pesquisaFilial();
    } else if (e.getSource() == buttonBuscaColetador) {
      pesquisaColetadorContato(textCodigoColetador, labelDescricaoColetador, "C");
    } else if (e.getSource() == buttonBuscaContato) {
      menuContato.show(buttonBuscaContato, 0, buttonBuscaContato.getHeight());
    } else if (e.getSource() == buttonOKColetador) {
      adicionarColetador();
    } else if (e.getSource() == menuContatoFiscal || e.getSource() == menuContatoResponsavel) {
      // Fiscal and Responsável search entity types "I" and "P" into the contact line.
      pesquisaColetadorContato(textCodigoContato, labelDescricaoContato,
          e.getSource() == menuContatoResponsavel ? "P" : "I");
    } else if (e.getSource() == buttonBuscaValidade) {
      Funcoes.mostraData(textDataValidade, buttonBuscaValidade,
                         (JPanel) buttonBuscaValidade.getParent(), true);
    }
  }


  /**
   * Adds a collector, or updates the commission of the row in edit, then clears the line.
   */
  private void adicionarColetador() {
    // Needs a known code that is not already listed, unless a row is being edited.
    if (!Funcoes.textoVazio(textCodigoColetador.getText()) &&
        !labelDescricaoColetador.getText().equals("Não cadastrado") &&
        (modeloColetador.localizar(0, textCodigoColetador.getText()) < 0 ||
         linhaAlteradaColetador > -1)) {
      // A non-numeric commission becomes "0,00".
      String comissao = "0,00";
      if (Funcoes.isNumeric(textcomissaoColetador.getText())) {
        comissao = Funcoes.formataDecimal(textcomissaoColetador.getMaskDecimal(),
                                          Double.parseDouble(textcomissaoColetador.getText()));
      }
      // In edit mode only the commission changes; code and name of the row stay.
      if (linhaAlteradaColetador > -1) {
        modeloColetador.setValueAt(comissao, linhaAlteradaColetador, 2);
        linhaAlteradaColetador = -1;
      } else {
        modeloColetador.addLine(new String [] {textCodigoColetador.getText(),
                                labelDescricaoColetador.getText(), comissao});
      }
    }
    // The line is cleared whether or not a row was written.
    textCodigoColetador.clear();
    labelDescricaoColetador.setText("");
    textcomissaoColetador.clear();
    ScreenUtil.requisitarFoco(textCodigoColetador);
  }


  /**
   * Entity search of the given type; a pick of another type only shows "Não cadastrado".
   */
  private void pesquisaColetadorContato(TTextField campoCodigo, JLabel campoDescricao,
                                        String tipoEntidade) {
    // Type "C" uses the search layout 3, "P" 6 and any other 5.
    EntidadeVO entidade = (EntidadeVO) entidadeService.pesquisaVO(getTopLevelAncestor(),
        new EntidadeVO(),
        "Pesquisando " + Tipos.tipoEntidade(tipoEntidade),
        tipoEntidade.equals("C") ?
        3 :
        tipoEntidade.equals("P") ?
        6 :
        5, true,
        new String [] {tipoEntidade});
    if (entidade != null) {
      if (!entidade.getTipo().equalsIgnoreCase(tipoEntidade)) {
        campoDescricao.setText("Não cadastrado");
      } else {
        campoCodigo.setText(Integer.toString(entidade.getCodigo().intValue()));
        campoDescricao.setText(entidade.getFantasia());
      }
    }
    ScreenUtil.requisitarFoco(campoCodigo);
  }


  /**
   * Looks a code up in the default filial and accepts it only for the expected types: "O" accepts
   * P or I, anything else accepts C.
   */
  private void buscaColetadorContato(TTextField campoCodigo, JLabel campoDescricao, String tipo,
                                     String codigo) {
    // An empty code clears both the field and its label.
    if (Funcoes.textoVazio(codigo)) {
      campoCodigo.clear();
      campoDescricao.setText("");
    } else {
      String [] tipoPedido = {"C"};
      if (tipo.equals("O")) {
        tipoPedido = new String [] {"P", "I"};
      }
        EntidadeVO entidade;
        try {
         entidade = (EntidadeVO) entidadeService.getVO(Variaveis.filialPadrao,
              codigo);
          
        
        if (entidade != null && ArraysUtil.indice(tipoPedido, entidade.getTipo()) > -1) {
          campoCodigo.setText(String.valueOf(entidade.getCodigo()));
          campoDescricao.setText(entidade.getFantasia());
          // The bean is kept in dadosEntidade, which buttonOKContato stores in the contact row.
          dadosEntidade = (EntidadeBean) entidadeService.voToBean(entidade,
              evtevex.model.bean.cadastro.EntidadeBean.class);

        } else {
          campoDescricao.setText("Não cadastrado");
        }

      } catch (Exception e) {
        // On failure only the log is shown; the label keeps its old text.
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "Paciente: 3930");
        return;
      }
    }
  }


  /**
   * Sends the patient to the integration server named by the station's ipIntegradorPaciente
   * parameter, after the address checks and a test on port 4447.
   */
  private void enviarPacienteIntegracao(String codigo, String operacao) {
    String ip = ParametrosLocais.getParametro("ipIntegradorPaciente");
    if (Funcoes.verificaIP(ip) && Funcoes.testaConexaoWeb(ip, 4447)) {
      DadosPaciente d = new DadosPaciente(codigo, txtNome.getText(),
                                          comboSexo.getSelectedItem().toString().substring(0, 1),
                                          operacao);
      // The birth date is sent only when valid; the creation time only on insert.
      if (Funcoes.verificaData(txtDataNasc.getText())) {
        d.setDataNascimento(Funcoes.stringToDate(txtDataNasc.getText()));
      }
      if (operacao.equals("I")) {
        d.setDataHoraCadastro(new Date());
      }
      d.setRg(txtRG.getText());
      d.setCpf(txtCPF.getText());
      d.setCidade(txtDescCidade.getText());
      // With a number, the street is trimmed and joined: street "X " and number "12" give "X, 12".
      d.setEndereco(Funcoes.textoVazio(txtNumero.getText()) ? txtEndereco.getText() :
                    txtEndereco.getText().trim() + ", " + txtNumero.getText());
      d.setComplemento(txtComplemento.getText());
      d.setBairro(txtDescBairro.getText());
      d.setCEP(txtCEP.getText());
      d.setEmail(txtEmail.getText());
      // Age and unit letter are sent only for a numeric age.
      if (Funcoes.isNumeric(txtIdade.getText())) {
        d.setIdade(Integer.parseInt(txtIdade.getText()));
        d.setAnoMes(comboIdade.getSelectedItem().toString().substring(0, 1));
      }
      d.setMae(txtMae.getText());
      d.setPai(txtPai.getText());
      d.setFone(txtFone.getText());
      d.setFax(txtFax.getText());
      d.setCelular(txtCelular.getText());
      d.setFoneContato(txtFoneContato.getText());
      d.setContato(txtContato.getText());
      d.setObservacao(txtObservacao.getText());
      // The apoio code goes along when the patient has one.
      if (codigoApoiado != null) {
        d.setCodigoApoiado(String.valueOf(codigoApoiado));
      }
      // The integration Cliente is fully qualified because another Cliente class is imported.
      evtevex.integradores.pacientes.Cliente cliente = new evtevex.integradores.pacientes.Cliente();
      if (cliente.conectar(ip)) {
        cliente.enviarPaciente(d);
      }
    }
  }


  /**
   * Replaces the forbidden destinations of the selected contact, matched to the selected table row
   * by its code.
   */
  public void destinoAlterado() {
    // Nothing happens without a selected row.
    if (tableContatos.getSelectedRow() > -1) {
      ContatoAlimento c = contatoDaLinha(tableContatos.getSelectedRow());
      // The contact's list is replaced in full by the editor's list.
      c.limparDestinos();
      for (String s : destinosProibidos.getDestinos()) {
        c.adicionarDestinoProibido(s);
      }
    }
  }


  /**
   * Returns the live contact whose code matches the row's code cell. Entries flagged excluir are
   * skipped, and no match returns null.
   */
  private ContatoAlimento contatoDaLinha(int linha) {
    Object cod = modeloContatos.getValueAt(linha, COLUNA_CONTATO_CODIGO);
    for (ContatoAlimento c : contatos) {
      if (!c.isExcluir() && cod != null && ((Integer) cod).intValue() == c.getCodigo()) {
        return c;
      }
    }
    return null;
  }


  /**
   * Tells the shared search which column identifies the record.
   */
  public java.lang.String getCampoRetornoParaPesquisa() {
    return "pac_codigo";
  }


  /**
   * The search matches on this column.
   */
  public java.lang.String getCampoBanco() {
    return "pac_nome";
  }


  /**
   * The search writes the typed text into the name field.
   */
  public void setValorComponenteTela(java.lang.String valor) {
    if (txtNome != null) {
      txtNome.setText(valor);
    }

  }


  /**
   * Copying applies only when the station parameter copiarDadosPesquisaNomePaciente is 1; a
   * missing value means no.
   */
  public boolean isUtilizarPesquisa() {
    String aux = ParametrosLocais.getParametro("copiarDadosPesquisaNomePaciente");
    return aux == null? false: Integer.parseInt(aux) == 1;
  }


  /**
   * Only an upper limit of 150; negative values are not checked here.
   */
  private boolean isIdadeValida(int idade) {
    if (idade > 150) {
      return false;
    }
    return true;
  }


  /**
   * Fills age and unit from the birth date, using the largest nonzero unit. For example, 0 years
   * and 5 months shows 5 Mes(es), and 0 years and 0 months falls to days.
   */
  private void calculaIdade(FocusEvent e) {
    if (!Funcoes.textoVazio(txtDataNasc.getText()) &&
        Funcoes.verificaData(txtDataNasc.getText()) &&
        Funcoes.stringToDate(txtDataNasc.getText()).compareTo(new Date()) <= 0) {
      // Years, months and days are each computed from the birth date to today.
      int difano = Funcoes.yearsBetween(Funcoes.stringToDate(txtDataNasc.getText()));
      int difmes = Funcoes.monthBetween(Funcoes.stringToDate(txtDataNasc.getText()));
      int difdia = Funcoes.daysBetween(Funcoes.stringToDate(txtDataNasc.getText()));
      // The over-150 warning is shown only for C on a real, non-temporary focus loss; loading
      // passes null and skips it.
      if (tipoPaciente.equalsIgnoreCase("C") && e!= null && !e.isTemporary() && !isIdadeValida(difano)) {
        Funcoes.mensagem(this, "A idade informada é inválida.", Funcoes.MENSAGEM_AVISO);
        txtDataNasc.selectAll();
        ScreenUtil.requisitarFoco(txtDataNasc);
        return;
      } else {
        if (difano > 0) {
          txtIdade.setText(String.valueOf(difano));
          comboIdade.setSelectedIndex(0);
        } else if (difmes > 0) {
          txtIdade.setText(String.valueOf(difmes));
          comboIdade.setSelectedIndex(1);
        } else {
          txtIdade.setText(String.valueOf(difdia));
          comboIdade.setSelectedIndex(2);
        }
      }
    } else {
      // An empty, invalid or future date resets the age to 0 years.
      txtIdade.setText("0");
      comboIdade.setSelectedIndex(0);
    }
    // Enables the age fields only when there is no valid birth date.
    habilitaIdade();
  }


  /**
   * 0 until a nationality is loaded, picked or set by novo.
   */
  public int getCodNacionalidade() {
    return codigoNacionalidade;
  }


  public void setCodNacionalidade(int codNacionalidade) {
    this.codigoNacionalidade = codNacionalidade;
  }


  public int getCodEtnia() {
    return codigoEtnia;
  }


  /**
   * Ethnicity code from the nationality dialog or the loaded patient; salvar keeps it only for
   * indigenous color.
   */
  public void setCodEtnia(int codEtnia) {
    this.codigoEtnia = codEtnia;
  }


  /**
   * True once salvar has passed validation; cancelar sets it back to false.
   */
  public boolean isAtualizado() {
    return atualizado;
  }

  /**
   * False after cancelar kept the patient given through setCodigoPacienteEdicao.
   */
  public boolean getTrocarPaciente() {
    return trocarPaciente;
  }
}
