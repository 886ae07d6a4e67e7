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

/**
 * Patient registration form. It implements ActionListener, so one actionPerformed serves every
 * component that registers this form as listener, and handlers must tell events apart by source.
 * Field initialisers below run in source order before any constructor body. A field built from
 * another field only compiles if that other field is declared above it.
 */
public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro {
    //Constantes
    public static final String ACESSO_EDITA_PACIENTE = "0200300102";
    /**
     * Evaluated once, when the class is initialised, and shared by every instance of the form. A
     * permission change later in the same run is not reflected here. Long.parseLong drops the
     * leading zero and yields 200300113, while ACESSO_EDITA_PACIENTE keeps its code as a String.
     */
    private static final boolean ACESSO_LAB_APOIO = Acesso.getAcesso(Long.parseLong("0200300113"));

    private boolean naoVisualizaNomePessoa = false;
    private ImageIcon fotoPaciente;
    //Atributos
    private JPopupMenu menuFoto = new JPopupMenu();
    private JMenuItem menuAlteraFoto = new JMenuItem("Adicionar/Alterar imagem");
    private JMenuItem menuRemoveFoto = new JMenuItem("Remover imagem");
    private JPopupMenu menuContato = new JPopupMenu();
    /**
     * Uses menuContato by its simple name, so menuContato must stay declared above. Moving this
     * line before it is an illegal forward reference and does not compile. The same holds for the
     * next item.
     */
    private JMenuItem menuContatoFiscal = ComponenteFactory.novoJMenuItem(menuContato, "Fiscal", this);
    private JMenuItem menuContatoResponsavel = ComponenteFactory.novoJMenuItem(menuContato, "Responsável", this);

    // Colunas da tabela de contatos
    private final int COLUNA_CONTATO_CODIGO = 0;
    private final int COLUNA_CONTATO_NOME = 1;
    private final int COLUNA_CONTATO_ENDERECO = 2;
    private final int COLUNA_CONTATO_RESPONSAVEL = 3;
    private final int COLUNA_CONTATO_DADOS = 4;

    private static final String SEXO_FEMININO = "Feminino";
    private static final String SEXO_MASCULINO = "Masculino";
    private final int IDADE_MAXIMA = 150;
    private boolean isCadastrarNovo = false;
    private String codigoPacienteEdicao;

    private ArrayList listaMedicamentos = null;
    private ArrayList listaMedicamentosModificados = null;

    // Painel superior
    JPanel panelSuperior = new JPanel(new GridBagLayout());
    JLabel labelPessoa = new JLabel("Pessoa:");
    /**
     * The entry built from "F" is the initial selection. With this form as listener, setting the
     * selection from code also fires an ActionEvent into actionPerformed, not only a user choice.
     */
    JComboBox comboPessoa = ComponenteFactory.novoJComboBox(new String[]{Tipos.tipoPessoa("F"), Tipos.tipoPessoa("J")}, this, null);
    LabelFotoCaptura labelFoto = new LabelFotoCaptura(this);
    DataHoraPaciente labelDataHora = new DataHoraPaciente();
    JLabel labelDataHora2 = new JLabel("►");
    /**
     * Built from labelDataHora and labelDataHora2, so both must remain declared above this line.
     */
    JPanel panelDataHora = ComponenteFactory.novoJPanelBorderLayout(labelDataHora, null, null, labelDataHora2, null);
    JLabel labelCodigo = new JLabel();
    TTextField txtCodigo = new TTextField(12, 1);
    JLabel labelNome = new JLabel();
    TTextField txtNome = new TTextField(80);
    JLabel labelNomeSocial = new JLabel();
    TTextField txtNomeSocial = new TTextField(80);
    JLabel labelSexo = new JLabel();
    JComboBox comboSexo = new JComboBox();
    JLabel labelDataNasc = new JLabel();
    TTextField txtDataNasc = new TTextField(10, 4);
    JButton bBuscaDataNasc = new JButton();
    JLabel labelGenero = new JLabel();
    JComboBox comboGenero = new JComboBox();
    JLabel labelIdade = new JLabel();
    TTextField txtIdade = new TTextField(3, 1);
    /**
     * The first item, years, is the unit shown by default. Reordering the array changes that
     * default and any reading by index.
     */
    JComboBox comboIdade = new JComboBox(new String[]{"Ano(s)", "Mes(es)", "Dia(s)"});
    JLabel labelPeso = new JLabel();
    JLabel labelAltura = new JLabel();
    JLabel labelCor = new JLabel();
    TTextField txtPeso = new TTextField(8, 2);
    TTextField txtAltura = new TTextField(3, 2);
    /**
     * Items appear in the enum's declaration order, and the first constant is the initial
     * selection. Reordering the enum changes both the list and the default.
     */
    JComboBox<RacaCorPaciente> comboCor = new JComboBox(RacaCorPaciente.values());
    JButton buttonNacionalidade = new JButton("...");
    JLabel labelSangue = new JLabel();
    /**
     * The leading empty entry is the initial selection, so a new record starts with no blood group
     * chosen. comboRH and comboDU follow the same rule.
     */
    JComboBox comboSangue = new JComboBox(new String[]{"", "A", "B", "O", "AB"});
    JLabel labelRH = new JLabel();
    JLabel labelDU = new JLabel();
    JComboBox comboRH = new JComboBox(new String[]{"", "+", "-"});
    JComboBox comboDU = new JComboBox(new String[]{"", "+", "-", "Fraco", "Parcial"});
    JLabel labelObservacao = new JLabel();
    JTextArea txtObservacao = new JTextArea(new TTextAreaDocument(500));
    JTextArea txtObsColeta = new JTextArea(new TTextAreaDocument(1000));
    /**
     * Wraps txtObsColeta, which therefore has to be initialised first. scrollObs and scrollClinico
     * below depend the same way on txtObservacao and txtClinico.
     */
    JScrollPane jScrollPaneObsColeta = new JScrollPane(txtObsColeta);
    JLabel labelClinico = new JLabel();
    JTextArea txtClinico = new JTextArea(new TTextAreaDocument(500));

    JTabbedPane tabbedSouth = new JTabbedPane();
    JPanel panelEndereco = new JPanel(new GridBagLayout());
    JPanel panelMedicamento = new JPanel(new GridBagLayout());
    JPanel panelObsColeta = new JPanel(new GridBagLayout());
    JPanel panelHistorico = new JPanel(new BorderLayout());
    JPanel panelEnvio = new JPanel(new GridLayout(1, 2));

    JLabel labelCivil = new JLabel("Estado Civil:");
    JComboBox comboCivil = new JComboBox(new String[]{"Solteiro", "União estável", "Casado", "Viúvo", "Divorciado", "Outro", "Não informado"});
    JLabel labelNrFilhos = new JLabel("Nr. Filhos:");
    TTextField txtNrFilhos = new TTextField(3, 1);
    JLabel labelPassaporte = new JLabel("Passaporte:");
    TTextField txtPassaporte = new TTextField(15, 3);
    JCheckBox checkVIP = new JCheckBox("VIP");
    JLabel labelDUM = new JLabel();
    TTextField txtDUM = new TTextField(10, 4);
    JButton bBuscaDUM = new JButton();
    JLabel labelFumante = new JLabel("Fumante:");
    JComboBox comboFumante = new JComboBox(new String[]{"Sim", "Não", "Não informado"});
    JLabel labelDiabetico = new JLabel("Diabético:");
    JComboBox comboDiabetico = new JComboBox(new String[]{"Sim", "Não", "Não informado"});
    JLabel labelIndicacao = new JLabel("Indicação:");
    JComboBox comboIndicacao = new JComboBox();
    JLabel labelProfissao = new JLabel("Profissão:");
    TTextField txtProfissao = new TTextField(50);
    JLabel labelEmail = new JLabel("E-mail:");
    TTextField txtEmail = new TTextField(150, 17);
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
    TTextFieldCPF txtCPF = new TTextFieldCPF(14);
    JLabel labelRG = new JLabel("RG:");
    TTextField txtRG = new TTextField(18, 5);
    JLabel labelPai = new JLabel("Pai:");
    JLabel labelMae = new JLabel("Mãe:");
    JLabel labelResponsavel = new JLabel("Responsável:");
    JLabel labelCPFResponsavel = new JLabel("CPF Resp.:");
    JLabel labelPagador = new JLabel("Pagador:");
    JLabel labelCpfPagador = new JLabel("CPF Pagador:");
    CarteiraPaciente labelCarteira = new CarteiraPaciente();
    TTextField txtPai = new TTextField(80);
    TTextField txtMae = new TTextField(80);
    TTextField txtResponsavel = new TTextField(80);
    TTextFieldCPF txtCPFResponsavel = new TTextFieldCPF(80);
    TTextField textPagador = new TTextField(80);
    TTextFieldCPF textCpfPagador = new TTextFieldCPF(14);
    JCheckBox checkMalaDireta = new JCheckBox("Enviar mala-direta");
    JCheckBox checkCarteira = new JCheckBox("Imprimir Carteira");
    JCheckBox checkRGNaoInformado = new JCheckBox("RG não informado");
    JButton buttonCarteira = new JButton("Carteira ▼");
    JPopupMenu menuCarteira = new JPopupMenu();
    JMenuItem itemLabel = new JMenuItem("Carteira Impressa:");
    JMenuItem itemInfo = new JMenuItem();
    JMenuItem itemImprimir = new JMenuItem("Imprimir");
    JButton buttonSenhaWeb = new JButton("Senha web");

    TTextField txtEndereco = new TTextField(80);
    TTextField txtNumero = new TTextField(15);
    TTextField txtComplemento = new TTextField(50);
    TTextField txtPontoReferencia = new TTextField(100);
    TTextField txtProcedencia = new TTextField(100);
    TTextField txtCodBairro = new TTextField(5);
    TTextField txtCEP = new TTextField(9, 9);
    JButton bBuscaCep = new JButton();
    JButton bBuscaBairro = new JButton();
    TTextField txtDescBairro = new TTextField();
    TTextField txtCodCidade = new TTextField(5, 1);
    JButton bBuscaCidade = new JButton();
    TTextField txtDescCidade = new TTextField();

    JLabel labelEmpresa = new JLabel("Empresa:");
    TTextField txtCodEmpresa = new TTextField(5, 1);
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

    JComboBox comboTipoLogradouro = new JComboBox(Tipos.arrayTiposLogradouro);
    JComboBox comboTipoLogradouroCobranca = new JComboBox(Tipos.arrayTiposLogradouro);

    JPanel panelAdicional;
    JPanel panelAdicionalAlimento;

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
    TTextField txtCEPCob = new TTextField(9, 9);
    JButton bBuscaCepCob = new JButton();
    JButton bBuscaBairroCob = new JButton();
    TTextField txtDescBairroCob = new TTextField();
    TTextField txtCodCidadeCob = new TTextField(5, 1);
    JButton bBuscaCidadeCob = new JButton();
    TTextField txtDescCidadeCob = new TTextField();
    JLabel labelContatoCob = new JLabel();
    TTextField txtContatoCob = new TTextField(50);
    JLabel labelFoneContatoCob = new JLabel();
    TTextFieldTelefone txtFoneContatoCob = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());

    //10- Painel Plano de Saude
    JLabel labelConvenio = new JLabel();
    TTextField txtCodConvenio = new TTextField(5, 1);
    JButton bBuscaConvenio = new JButton();
    TAvisoLabel lblDescConvenio = new TAvisoLabel();
    JLabel labelMatricula = new JLabel();
    TTextField txtMatricula = new TTextField(30);
    TTextField textDataValidade = new TTextField(10, 4);
    JButton buttonBuscaValidade = ComponenteFactory.novoJButton(this, true);
    TTextField textNomePlanoConvenio = new TTextField(50);
    JLabel labelTitular = new JLabel();
    JLabel labelCartaoSus = new JLabel("Cartão SUS:");
    JLabel labelProntuario = new JLabel("Prontuário:");

    TTextField txtTitular = new TTextField(80);
    TTextField txtCartaoSus = new TTextField(15, 1);
    TTextField txtProntuario = new TTextField(20, 3);

    //11- Painel Medico
    JLabel labelMedico = new JLabel();
    JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
    TTextField txtCodMedico = new TTextField(10);
    JButton bBuscaMedico = new JButton();
    TTextField txtDescMedico = new TTextField();
    JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);

    //Paciente>Medicamentos 
    JLabel labelMedicamento = new JLabel();
    TTextField txtCodMedicamento = new TTextField(5, 1);
    JButton bBuscaMedicamento = new JButton();
    TTextField txtDescMedicamento = new TTextField();
    JButton bOKMedicamento = new JButton();
    JLabel labelDosagem = new JLabel("  Dosagem:");
    TTextField txtDosagem = new TTextField(20);
    /**
     * Three columns in the order code, medicine, dosage. Rows added to this model must follow the
     * same order.
     */
    ModeloGridTable modeloMed = new ModeloGridTable(new String[]{"Código", "Medicamento", "Dosagem"});
    JTable tableMedicamento = new JTable(modeloMed);
    JScrollPane scrollMedicamento = new JScrollPane(tableMedicamento);
    JScrollPane scrollObs = new JScrollPane(txtObservacao);
    JScrollPane scrollClinico = new JScrollPane(txtClinico);
    TTextField textFilial = new TTextField(5, 1);
    /**
     * Receives textFilial, which is why that field is declared just above.
     */
    JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'F', null, textFilial);
    JButton buttonFilial = ComponenteFactory.novoJButton(this, true);
    private JCheckBox checkBloqueado = new JCheckBox("Proibir cadastro");
    private JCheckBox checkBloqueadoWeb = new JCheckBox("Proibir visualização na Web");

    JLabel labelRazaoSocial = new JLabel();
    TTextField txtRazaoSocial = new TTextField(80);
    JLabel labelCNPJ = new JLabel();
    TTextFieldCPF txtCNPJ = new TTextFieldCPF(18, 7);
    JLabel labelIE = new JLabel();
    TTextField txtIE = new TTextField(20, 5);

    JLabel labelSIF = new JLabel();
    TTextField txtSIF = new TTextField(10, 5);

    EntidadeBean dadosEntidade = null;

    JPanel panelContatos = new JPanel(new GridBagLayout());
    JPanel painelContatos = new JPanel(new GridBagLayout());

    JLabel labelCodigoContato = new JLabel("Código");
    TTextField textCodigoContato = new TTextField(5, 1);
    JButton buttonBuscaContato = ComponenteFactory.novoJButton(this, true);
    JLabel labelDescricaoContato = new JLabel();
    JLabel labelEnderecoContato = new JLabel("Endereço");
    JComboBox comboEnderecoContato = new JComboBox();
    JButton buttonOKContato = ComponenteFactory.novoJButton("OK", this);

    DestinosProibidos destinosProibidos = new DestinosProibidos();

    /**
     * Only column 3, "Resp.", accepts edits. That index equals COLUNA_CONTATO_RESPONSAVEL, so
     * changing either one means changing the other. The header lists four names, indexes 0 to 3.
     */
    ModeloGridTable modeloContatos = new ModeloGridTable(new String[]{"Código", "Nome", "Endereço", "Resp."}) {
        @Override
        public boolean isCellEditable(int row, int col) {
            return col == 3;
        }

        @Override
        public Class getColumnClass(int col) {
            // JTable picks the renderer and editor for a whole column from this class, and the
            // class is read from row 0 only. A Boolean in row 0 shows the column as check boxes. A
            // null there falls back to String. Every row should hold the same type per column as
            // row 0, or later rows are drawn with the wrong renderer.
            return getValueAt(0, col) != null ? (getValueAt(0, col).getClass()) : "".getClass();
        }
    };
    JTable tableContatos = new JTable(modeloContatos);
    ArrayList<ContatoAlimento> contatos = new ArrayList<ContatoAlimento>();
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
    PanelContatosOLD panelContatosOLD = new PanelContatosOLD();
    /**
     * Seven headers, indexes 0 to 6. Only the last one, "R", can be edited, so adding a column
     * after it means moving the editable index too.
     */
    ModeloGridTable modeloContatosOLD = new ModeloGridTable(new String[]{"Cód", "Nome", "Fone", "Celular", "Cargo", "e-mail", "R"}) {

        @Override
        public boolean isCellEditable(int row, int col) {
            return col == 6;
        }

        @Override
        public Class getColumnClass(int col) {
            // Same row 0 rule as in modeloContatos. Column 6 shows as a check box only when row 0
            // holds a Boolean there.
            return getValueAt(0, col) != null ? (getValueAt(0, col).getClass()) : "".getClass();
        }
    };
    JTable tableContatosOLD = new JTable(modeloContatosOLD);
    JScrollPane scrollContatosOLD = new JScrollPane(tableContatosOLD);
    ArrayList<ContatoAlimentoOLD> contatosOLD = new ArrayList<ContatoAlimentoOLD>();
    ContatoAlimentoOLD contatoSelecionadoOLD = null;

    JLabel labelCodigoColetador = new JLabel("Código");
    TTextField textCodigoColetador = new TTextField(5, 1);
    JButton buttonBuscaColetador = ComponenteFactory.novoJButton(this, true);
    JLabel labelDescricaoColetador = new JLabel();
    JLabel labelComissaoColetador = new JLabel("% Comissão");
    TTextField textcomissaoColetador = new TTextField(10, 2, 2);
    JButton buttonOKColetador = ComponenteFactory.novoJButton("OK", this);
    ModeloGridTable modeloColetador = new ModeloGridTable(new String[]{"Código", "Nome", "% Comissão"});
    JTable tableColetador = new JTable(modeloColetador);

    JLabel labelProprietario = new JLabel();
    TTextField txtProprietario = new TTextField(80);
    JLabel labelPelagem = new JLabel();
    TTextField txtPelagem = new TTextField(50);
    JLabel labelEspecie = new JLabel();
    TTextField txtCodEspecie = new TTextField(5, 1);
    JButton bBuscaEspecie = new JButton();
    TTextField txtDescEspecie = new TTextField();
    JLabel labelRaca = new JLabel();
    TTextField txtCodRaca = new TTextField(5, 1);
}
