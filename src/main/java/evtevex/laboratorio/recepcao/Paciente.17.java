package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicaoTermoConsentimento;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.CelulaEstoque;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.estoque.CelulaEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.ValidaDoc;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class Paciente extends FrmCadPadrao implements ActionListener, DestinoAlterado, UtilizaDadosPesquisaCadastro {

    private static final boolean ACESSO_LAB_APOIO = Acesso.getAcesso(Long.parseLong("0200300113")); //Acesso a lab apoio
    private JPopupMenu menuContato = new JPopupMenu();
    private boolean isCadastrarNovo = false;
    private String codigoPacienteEdicao;
    
    JComboBox comboPessoa = ComponenteFactory.novoJComboBox(new String[]{Tipos.tipoPessoa("F"), Tipos.tipoPessoa("J")}, this, null);

    TTextField txtCodigo = new TTextField(12,1);
    TTextField txtNome = new TTextField(80);
    TTextField txtDataNasc = new TTextField(10,4);
    JButton bBuscaDataNasc = new JButton();
    TTextField txtIdade = new TTextField(3,1);
    JComboBox comboIdade = new JComboBox(new String[]{"Ano(s)","Mes(es)","Dia(s)"});
    TTextField txtDUM = new TTextField(10,4);
    JButton bBuscaDUM = new JButton();
    TTextFieldCPF txtCPF = new TTextFieldCPF(14);
    TTextField txtResponsavel = new TTextField(80);

    TTextField txtCodBairro = new TTextField(5);
    TTextField txtCodCidade = new TTextField(5,1);
    TTextField txtCodEmpresa = new TTextField(5,1);
    TTextField txtDescEmpresa = new TTextField();

    TTextField txtCodBairroCob = new TTextField(5);
    TTextField txtCodCidadeCob = new TTextField(5,1);
    TTextField txtCodConvenio = new TTextField(5,1);
    TTextField textDataValidade = new TTextField(10, 4);
    JButton buttonBuscaValidade = ComponenteFactory.novoJButton(this, true);
    JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);
    TTextField txtCodMedico = new TTextField(10);
    JComboBox comboMedico = new JComboBox(ConstantesGerais.ESTADOS);
    TTextField txtCodMedicamento = new TTextField(5,1);
    TTextField textFilial = new TTextField(5,1);
    TTextFieldCPF txtCNPJ =new TTextFieldCPF(18,7);

    TTextField textCodigoContato = new TTextField(5, 1);
    TTextField textCodigoColetador = new TTextField(5, 1);
    JLabel labelDescricaoColetador = new JLabel();

    TTextField txtCodEspecie=new TTextField(5,1);
    TTextField txtDescEspecie=new TTextField();
    TTextField txtCodRaca=new TTextField(5,1);
    TTextField textCodigoCelula = new TTextField(5, 1);
    private String nomeAnterior = "";
    
    private long ACESSO_REGISTRAR_CONTATO = Long.parseLong("0200300116");
    private long ACESSO_REMOVER_CONTATO = Long.parseLong("0200300117");
    
    private final long ACESSO_CONVENIO_PROIBIDO = Long.parseLong("0200500142");

    private boolean isVerificadoCPF = false;

    private String tipoPaciente = "C";
    private boolean trocarPaciente = true;
    
    private boolean validaCampoVazio() {
        String mensagem = "";
        TTextField text = txtCPF;
        if(Variaveis.tipoFilialPadrao.equals("A") && !Funcoes.temNumero(txtCNPJ.getText())) {
            mensagem = "CNPJ não informado";
            text = txtCNPJ;
            if(comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F")))
                mensagem = "CPF não informado";
        } else if((Variaveis.tipoFilialPadrao.equals("C") || Variaveis.tipoFilialPadrao.equals("V")) && !Funcoes.temNumero(txtCPF.getText())) {
            mensagem = "CPF não informado";
            text = txtCPF;
        }
        
        if (!Funcoes.textoVazio(mensagem)){
            Funcoes.mensagem(this, mensagem, 2);
            ScreenUtil.requisitarFoco(text);
            return false;
        }
        return true;
    }
    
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

        int idade = 0;

        if (Funcoes.isNumeric(txtIdade.getText()) && comboIdade.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoIdade("A"))){

            idade = Integer.parseInt(txtIdade.getText());

        }
        return idade;

    }

    public boolean validarResponsavel(){

        if (tipoPaciente.equalsIgnoreCase("C") && Funcoes.textoVazio(txtResponsavel)){
            
            ScreenUtil.requisitarFoco(txtResponsavel);
            return false;

        }

        return true;

    }

    private void buscaBairro() {
        Hashtable resultado = Pesquisas.bairro(getTopLevelAncestor(), true);
        if(resultado != null)
            txtCodBairro.setText(resultado.get("bai_codigo").toString());
        txtCodBairro.requestFocus();
    }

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

    private void buscaConvenio() {
        Hashtable resultado = Pesquisas.convenio(getTopLevelAncestor(), true
                                                 , Acesso.getAcesso(ACESSO_CONVENIO_PROIBIDO));
        if(resultado != null)
            txtCodConvenio.setText(resultado.get("con_codigo").toString());
        txtCodConvenio.requestFocus();
    }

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

    private void buscaRaca() {
        if (txtCodEspecie.getText().trim().length() == 0
            || txtDescEspecie.getText().equalsIgnoreCase("Não cadastrado")) {
            Funcoes.mensagem(this,
                "Selecione uma espécie antes de selecionar uma raça",
                2);
        } else {
            Hashtable resultado = Pesquisas.raca( getTopLevelAncestor(),txtCodEspecie.getText(),false);

            if(resultado != null) {
                txtCodRaca.setText(resultado.get("rac_codigo").toString());
            }
            txtCodRaca.requestFocus();
     }
    }

    private void buscaEmpresa() {
        EntidadeVO bean = (EntidadeVO)new EntidadeService().pesquisaVO(
                Laboratorio.getInstancia(), new EntidadeVO(), "Pesquisando Empresas",
                7, true, new String[]{"E"});

        if(bean != null) {
            EntidadeBean vo = null;
            String codigoFilial = Funcoes.textoVazio(textFilial) ? Variaveis.filialPadrao : textFilial.getText();
            try {
                vo = (EntidadeBean) new EntidadeService().get(codigoFilial, String.valueOf(bean.getCodigo()));
            } catch (Exception e) {
                Funcoes.mensagem(this, "Não foi possível buscar dados da empresa.", 2);
                return;
            }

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

    private Boolean buscaPacientePeloNome() {
        Boolean isEdicao = true;
        if (!Funcoes.textoVazio(txtNome.getText()) && ParametrosGerais.getBuscaNomePaciente() && alterouNome()) {
            try {
                ArrayList<PacienteVO> paciente = getPaciente();
                if (!paciente.isEmpty()) {
                    SelecionarPacienteExistente telaSelecionarPacienteExistente = new SelecionarPacienteExistente(Laboratorio.getInstancia(), paciente);
                    telaSelecionarPacienteExistente.setLocationRelativeTo(getTopLevelAncestor());
                    telaSelecionarPacienteExistente.setVisible(true);
                    isCadastrarNovo = telaSelecionarPacienteExistente.isCadastrarNovo();
                    limparCampos(isEdicao);
                    if (telaSelecionarPacienteExistente.isOK()) {
                        PacienteVO pac = telaSelecionarPacienteExistente.getPaciente();
                        buscaDadosPaciente(String.valueOf(pac.getCodigo()), ACESSO_LAB_APOIO, false);
                        return true;
                    } else if (isCadastrarNovo) {
                        nomeAnterior = txtNome.getText();
                        return isCadastrarNovo;
                    } else {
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
        Boolean isEdicao = false;
        if (!Funcoes.textoVazio(txtCPF.getText().trim())
                && ValidaDoc.checkDoc(txtCPF.getText(), 8)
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
                    ps = st.getConnection().prepareStatement(buf.toString());
                    ps.setString(1, txtCPF.getText());
                    rs = ps.executeQuery();
                    if (rs != null && rs.next()) {

                        if(getStatus() == 2 ||
                                rs.getInt("pac_codigo") != Integer.parseInt(txtCodigo.getText())) {

                            isVerificadoCPF = true;
                            int opcao = Funcoes.mensagem(this, "Paciente já cadastrado com o código " + rs.getString("pac_codigo")
                                                         + ".\n(" + rs.getString("pac_nome") + ")\nDeseja alterar o CPF digitado?\n"
                                                         + "Clique [Sim] para alterar o CPF e clique [Não] "
                                                         + "para localizar o paciente já cadastrado",
                                                         4);
                            txtCPF.clear();
                            isVerificadoCPF = false;
                            if(opcao == 1){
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
                    if(rs != null) rs.close();
                    if(ps != null) ps.close();
                }
                Conexao.fecharStatement(st);
            } catch(Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Paciente");
            }
        }
    }

    private void pesquisaFilial() {
        Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(), false);
        if(resultado != null)
            textFilial.setText(resultado.get("fil_codigo").toString());
        ScreenUtil.requisitarFoco(textFilial);
    }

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

    private void visualizarExamesRealizados() {
        VisualizaHistoricoExamesRealizados visualiza = VisualizaHistoricoExamesRealizados.novaInstancia(getTopLevelAncestor());
        if (visualiza != null && !Funcoes.textoVazio(txtCodigo.getText())) {
            visualiza.buscaDados(getCodigoFilial(), txtCodigo.getText());
            visualiza.setVisible(true);
        }
    }
    
    private void registrarContato() {
        RegistroContato registroContato = RegistroContato.novaInstancia(getTopLevelAncestor());
        if (registroContato != null && !Funcoes.textoVazio(txtCodigo.getText())) {
            registroContato.setCodigoFilial(getCodigoFilial());
            registroContato.setCodigoPaciente(txtCodigo.getText());
            registroContato.setNomePaciente(txtNome.getText());
            registroContato.setVisible(true);
        }
    }
    
    private void historicoEnvioEmailSMS() {
        VisualizaHistoricoEnvioEmailSMS envioEmailSMS = VisualizaHistoricoEnvioEmailSMS.novaInstancia(getTopLevelAncestor());
        if (envioEmailSMS != null && !Funcoes.textoVazio(txtCodigo.getText())) {
            envioEmailSMS.setCodigoFilial(getCodigoFilial());
            envioEmailSMS.setCodigoPaciente(txtCodigo.getText());
            envioEmailSMS.carregaLogEmailSms();
            envioEmailSMS.setVisible(true);
        }
    }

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
            contatoPaciente.setPossuiAcessoHistoricosAnteriores(false);
            contatoPaciente.buscaHistorico();
            contatoPaciente.setVisible(true);
        }
    }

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

    public static long getModuloAcesso() {
       return Long.parseLong("0200300100");
    }
}
