package evtevex.laboratorio.recepcao;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.util.RacaCorPaciente;
import evtevex.service.cadastro.PacienteService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.LabelFotoCaptura;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

@SuppressWarnings({"unchecked"})
public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro {

    private ImageIcon fotoPaciente;

    // Painel superior
    JPanel panelSuperior = new JPanel(new GridBagLayout());
    LabelFotoCaptura labelFoto = new LabelFotoCaptura(this);
    DataHoraPaciente labelDataHora = new DataHoraPaciente();
    TTextField txtCodigo = new TTextField(12,1);
    TTextField txtNome = new TTextField(80);
    TTextField txtNomeSocial = new TTextField(80);
    JComboBox comboSexo = new JComboBox();
    TTextField txtDataNasc = new TTextField(10,4);
    JButton bBuscaDataNasc = new JButton();

    TTextField txtIdade = new TTextField(3,1);
    JComboBox comboIdade = new JComboBox(new String[]{"Ano(s)","Mes(es)","Dia(s)"});
    TTextField txtPeso = new TTextField(8,2);
    TTextField txtAltura = new TTextField(3,2);
    JComboBox<RacaCorPaciente> comboCor = new JComboBox<>(RacaCorPaciente.values());
    JTextArea txtObservacao = new JTextArea(new TTextAreaDocument(500));
    JTextArea txtObsColeta = new JTextArea(new TTextAreaDocument(1000));
    JTextArea txtClinico = new JTextArea(new TTextAreaDocument(500));
    // Paineis opcionais
    JTabbedPane tabbedSouth = new JTabbedPane();
    JPanel panelEndereco = new JPanel(new GridBagLayout());
    JPanel panelMedicamento = new JPanel(new GridBagLayout());
    JPanel panelHistorico = new JPanel(new BorderLayout());
    JPanel panelEnvio = new JPanel(new GridLayout(1,2));

    JComboBox comboCivil = new JComboBox(new String[]{"Solteiro","União estável","Casado","Viúvo","Divorciado","Outro","Não informado"});
    TTextField txtDUM = new TTextField(10,4);
    JButton bBuscaDUM = new JButton();
    JComboBox comboFumante = new JComboBox(new String[]{"Sim","Não","Não informado"});
    JComboBox comboDiabetico = new JComboBox(new String[]{"Sim","Não","Não informado"});
    JComboBox comboIndicacao = new JComboBox();
    TTextField txtEmail = new TTextField(150,17);
    TTextFieldCPF txtCPF = new TTextFieldCPF(14);
    CarteiraPaciente labelCarteira = new CarteiraPaciente();
    TTextField txtMae = new TTextField(80);
    TTextField txtResponsavel = new TTextField(80);
    TTextFieldCPF txtCPFResponsavel = new TTextFieldCPF(80);

    TTextFieldCPF textCpfPagador = new TTextFieldCPF(14);

    JButton buttonCarteira = new JButton("Carteira \u25bc");
    JPopupMenu menuCarteira = new JPopupMenu();
    JMenuItem itemLabel = new JMenuItem("Carteira Impressa:");
    JMenuItem itemInfo = new JMenuItem();

    TTextField txtCodEmpresa = new TTextField(5, 1);
    TTextField txtDescEmpresa = new TTextField();
    JPanel panelAdicional;
    JPanel panelAdicionalAlimento;
    JPanel panelCobranca = new JPanel(new GridBagLayout());
    TTextField txtCodBairroCob = new TTextField(5);
    TTextField txtCodConvenio = new TTextField(5,1);
    TTextField txtMatricula = new TTextField(30);
    TTextField textFilial = new TTextField(5, 1);
    JButton buttonFilial = ComponenteFactory.novoJButton(this,true);

    private JCheckBox checkBloqueadoWeb = new JCheckBox("Proibir visualização na Web");

    TTextField txtSIF = new TTextField(10,5);
    JPanel panelContatos = new JPanel(new GridBagLayout());
    DestinosProibidos destinosProibidos = new DestinosProibidos();

    ArrayList<ContatoAlimento> contatos = new ArrayList<>();

    // Contatos no layout antigo
    JPanel painelContatosOLD = new JPanel(new GridBagLayout());
    TTextField txtProprietario = new TTextField(80);
// Variáveis de manipulação
    private String senhaWeb = "";

    // Stays -1 until a patient is inserted or altered.
    private int codigoPacienteInseridoAlterado = -1;
    private long ACESSO_NAO_ALTERAR_NOME = Long.parseLong("0200300106");
    private long ACESSO_NAO_ALTERAR_IDADE = Long.parseLong("0200300107");
    private long ACESSO_NAO_ALTERAR_SEXO = Long.parseLong("0200300108");
    private long ACESSO_NAO_ALTERAR_NOME_LANCADO_CONFERIDO = Long.parseLong("0200300109");
    private long ACESSO_NAO_ALTERAR_IDADE_LANCADO_CONFERIDO = Long.parseLong("0200300110");
    private long ACESSO_NAO_ALTERAR_SEXO_LANCADO_CONFERIDO = Long.parseLong("0200300111");
    // Null until verificaHaExamesLancadosConferidos runs for the loaded patient.
    private Boolean haExamesLancadosConferidos = null;

    // Insere/atualiza a tabela de exportação Web para as filiais configuradas
    private void verificaFilialExportaWeb(Statement st, String filialOrigem, String codigoPaciente) throws SQLException {
        // Does nothing unless copiaPaciente has a non-empty "filiais" value.
        if (!Funcoes.textoVazio(ParametrosGerais.getCopiaPaciente()) &&
                !Funcoes.textoVazio(StringUtil.getValor(ParametrosGerais.getCopiaPaciente(), "filiais"))) {

            // The origin filter applies only when filialOrigem is numeric. A non-numeric origin
            // skips it and exports to every filial in the list.
            if (Funcoes.isNumeric(filialOrigem)) {
                String[] filiais = StringUtil.getValor(ParametrosGerais.getCopiaPaciente(), "filiais").split(",");
                boolean vaiCopiar = false;

                for (String f : filiais) {
                    // Codes are compared as integers, so "01" matches "1". Non-numeric entries in
                    // the list are ignored.
                    if (Funcoes.isNumeric(f) && Integer.parseInt(filialOrigem)==Integer.parseInt(f)) {
                        vaiCopiar = true;
                        break;
                    }
                }
                if (!vaiCopiar) {
                    return;
                }
            }

            // A second statement is used for the inserts, because running another query on the
            // statement that produced rs would close rs while the loop still reads it.
            Statement st2 = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            buf.append("select fil_codigo, fil_baseweb from filiais_postocoleta where fil_codigo in (");
            // The "filiais" value is put into the IN clause as it is, so it has to be a
            // comma-separated list of codes for the query to run.
            buf.append(StringUtil.getValor(ParametrosGerais.getCopiaPaciente(), "filiais")).append(")");

            ResultSet rs = Conexao.executeQuery(st, buf);
            while (rs.next()) {
                // Filiais with no web base are skipped, and so is the current filial.
                if (!DBUtil.campoNull(rs.getString("fil_baseweb")) &&
                        !Funcoes.textoVazio(rs.getString("fil_baseweb")) &&
                        !rs.getString("fil_codigo").equals(getCodigoFilial())) {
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

                    if(this.contatos.size() > 0) {
                        for(ContatoAlimento contato : this.contatos) {
                            for(String destino : contato.getDestinosProibidos()) {
                                // This writes one entity row per contact per prohibited
                                // destination, only when exportarWebFilial is set. It reuses the
                                // same web base as the patient row.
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

    // Enables the panels by status first, then applies per-field exceptions and, in status 3, the
    // access-based locks.
    private void controlaCampos(){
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

        // These run after the panel-wide habilita calls, so they override it. Convenio and
        // collection notes stay usable, and code and filial stay disabled, in every status.
        txtCodConvenio.setEditable(true);
        txtObsColeta.setEnabled(true);

        buttonFilial.setEnabled(false);
        textFilial.setEnabled(false);
        txtCodigo.setEnabled(false);
        // The photo can only be changed in status 2 or 3.
        labelFoto.setEnabled(getStatus()==2 || getStatus()==3);

        // The carteira menu is only available in status 3.
        this.buttonCarteira.setEnabled(getStatus()==3);
        this.destinosProibidos.habilitarCampos(this.getStatus()==2 || this.getStatus()==3);

        if(this.getStatus()==3){
            // An unconditional lock always wins. Otherwise the conditional lock makes the field
            // read-only only when the patient has launched or checked exams. With neither, the
            // field stays editable.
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

            // These run after the locks above, so whatever habilitaIdade and habilitaDUM set takes
            // precedence for this status.
            this.habilitaIdade();
            this.habilitaDUM();
        }

        labelFoto.controlaCampos(getStatus()==2 || getStatus()==3);
    }

    // Results are cached per loaded patient. Null means not yet checked. An empty code gives false
    // without a query. limparCampos resets the cache to null.
    private boolean verificaHaExamesLancadosConferidos() {
        if (this.haExamesLancadosConferidos == null) {
            if (Funcoes.textoVazio(this.txtCodigo)) {
                this.haExamesLancadosConferidos = false;
                return false;
            }
            this.buscaExamesLancadosConferidos();
        }

        return this.haExamesLancadosConferidos;
    }

    // Queries launched or checked exams for the default filial and the code in txtCodigo.
    private void buscaExamesLancadosConferidos() {
        try {
            this.haExamesLancadosConferidos = new PacienteService().verificaHaExamesLancadosConferidos(Variaveis.filialPadrao, this.txtCodigo.getText());
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível verificar se há exames lançados/conferidos.\n" + e.getMessage(), e.getStackTrace());
            // When the check fails, the result is set to false, so the fields stay editable and
            // the query is not retried for this patient.
            this.haExamesLancadosConferidos = false;
        }
    }

    private void habilitaDUM(){
        // DUM and its button are enabled only for "Feminino". A null selection disables them.
        txtDUM.setEnabled(comboSexo.getSelectedItem()!=null && comboSexo.getSelectedItem().equals("Feminino"));
        bBuscaDUM.setEnabled(comboSexo.getSelectedItem()!=null && comboSexo.getSelectedItem().equals("Feminino"));
        // DUM is cleared only when it holds a valid date and a non-female sex is selected. With no
        // selection, it is kept.
        if(Funcoes.verificaData(txtDUM.getText()) && (comboSexo.getSelectedItem()!=null && !comboSexo.getSelectedItem().equals("Feminino"))){
            txtDUM.clear();
        }
    }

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
        // On edit the top panel keeps its values, but the date of birth, photo and several other
        // fields are still reset below. isEdicao must not be null, because it is unboxed here.
        if(!isEdicao) {
            Funcoes.limpa(panelSuperior);
        }
        Funcoes.limpa(panelCobranca);
        Funcoes.limpa(panelEnvio);
        this.modeloContatosOLD.clear();
        this.panelContatosOLD.limpar();
        // Puts back the filial read at the start, after the panels holding it were cleared.
        textFilial.setText(filial);
        tabbedSouth.setSelectedIndex(0);
        txtDataNasc.clear();
        txtDUM.clear();
        labelDataHora.setText("");
        labelCarteira.setText("");

        labelFoto.setHorizontalAlignment(JLabel.CENTER);
        labelFoto.setText("<html><div align=center>Clique para <br>adicionar <br>imagem</div></html>");
        labelFoto.setBorder(new TitledBorder(""));
        labelFoto.setIcon(null);
        fotoPaciente = null;
        labelFoto.setFotoPaciente(null);
        senhaWeb = "";
        codigoApoiado = null;
        modeloMed.clear();
        modeloColetador.clear();
        if(!Funcoes.textoVazio(ParametrosGerais.getUfDefault())){
            // The default UF is applied only when one is configured.
            comboMedico.setSelectedItem(ParametrosGerais.getUfDefault());
        }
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

        // Indicacao resets to the first entry only for type "C" and only when the combo has items.
        if(tipoPaciente.equals("C") && comboIndicacao.getItemCount()>0) {
            this.comboIndicacao.setSelectedIndex(0);
        }
        this.destinosProibidos.limpar();
        // The contact lists are replaced, not cleared, so any earlier reference to them keeps the
        // old contents.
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
        // Forces the exams check to run again for the next patient.
        this.haExamesLancadosConferidos = null;

        this.txtResponsavel.clear();
        this.txtCPFResponsavel.clear();
        this.nomeAnterior = "";

        this.txtCodBairroCob.clear();
        this.txtCodCidadeCob.clear();
        // The carteira info items are removed so they can be added again for the next patient.
        // Removing items that were never added does nothing.
        this.menuCarteira.remove(itemInfo);
        this.menuCarteira.remove(itemLabel);
        this.labelCarteira.setUsuarioImp("");
        this.labelCarteira.setImpressa(null);
        this.setCodEtnia(0);
    }

}
