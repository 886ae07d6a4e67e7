package evtevex.laboratorio.recepcao;
import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.util.CEP;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.ValidaDoc;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Date;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Patient registration form. tipoPaciente ("C", "A" or "V") picks which block of branch-specific
 * checks validaCampos runs.
 */
public class Paciente extends FrmCadPadrao implements ActionListener,
		DestinoAlterado, UtilizaDadosPesquisaCadastro {

	JComboBox comboPessoa = ComponenteFactory.novoJComboBox(new String[] { Tipos.tipoPessoa("F"), Tipos.tipoPessoa("J") }, this, null);
	TTextField txtCodigo    = new TTextField(12, 1);
	TTextField txtNome      = new TTextField(80);
	TTextField txtNomeSocial = new TTextField(80);

	JComboBox comboSexo     = new JComboBox();
	TTextField txtDataNasc  = new TTextField(10, 4);
	JComboBox comboGenero   = new JComboBox();
	TTextField txtIdade     = new TTextField(3, 1);
	TTextField txtAltura    = new TTextField(3, 2);
	JTabbedPane tabbedSouth = new JTabbedPane();
	TTextField txtDUM       = new TTextField(10, 4); //data da ultima menstruação
	JComboBox comboIndicacao = new JComboBox();
	TTextField txtEmail     = new TTextField(150, 17);
	JCheckBox checkEmail    = new JCheckBox("Não informado");
	JCheckBox checkIncapacitado = new JCheckBox("Incapacitado");
	TTextFieldCPF txtCPF    = new TTextFieldCPF(14);
	TTextField txtRG        = new TTextField(18, 5);
	TTextField txtPai       = new TTextField(80);
	TTextField txtMae       = new TTextField(80);
	TTextField txtResponsavel = new TTextField(80);
	TTextFieldCPF txtCPFResponsavel = new TTextFieldCPF(80);
	TTextFieldCPF textCpfPagador    = new TTextFieldCPF(14);
	JCheckBox checkRGNaoInformado   = new JCheckBox("RG não informado");

	TTextField txtEndereco    = new TTextField(80);
	TTextField txtNumero      = new TTextField(15);
	TTextField txtCodBairro   = new TTextField(5);
	TTextField txtCEP         = new TTextField(9, 9);
	TTextField txtDescBairro  = new TTextField();
	TTextField txtCodCidade   = new TTextField(5, 1);
	TTextField txtDescCidade  = new TTextField();
	TTextField txtCodEmpresa  = new TTextField(5, 1);
	TTextField txtDescEmpresa = new TTextField();
	TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());

	// cobrança
	TTextField txtCodBairroCob = new TTextField(5);
	TTextField txtCEPCob       = new TTextField(9, 9);
	TTextField txtDescBairroCob = new TTextField();
	TTextField txtCodCidadeCob  = new TTextField(5, 1);
	TTextField txtDescCidadeCob = new TTextField();

	TTextField txtCodConvenio    = new TTextField(5, 1);
	TAvisoLabel lblDescConvenio  = new TAvisoLabel();
	TTextField txtMatricula      = new TTextField(30);
	TTextField textDataValidade  = new TTextField(10, 4);
	TTextField txtCodMedico = new TTextField(10);
	TTextField txtDescMedico = new TTextField();
	
	TTextField txtRazaoSocial   = new TTextField(80);
	TTextFieldCPF txtCNPJ       = new TTextFieldCPF(18, 7);

	TTextField txtProprietario = new TTextField(80);

	TTextField txtCodEspecie  = new TTextField(5, 1);
	TTextField txtDescEspecie = new TTextField();
	TTextField txtCodRaca     = new TTextField(5, 1);
	TTextField txtDescRaca    = new TTextField();
	TTextField textCodigoCelula= new TTextField(5, 1);
	JLabel labelDescricaoCelula = new JLabel();
	/**
	 * Long.parseLong drops the leading zero, so the stored code is 200300112. The user's
	 * permission for this code is read in validaCampos.
	 */
	private long ACESSO_NAO_INFORMAR_EMAIL = Long.parseLong("0200300112");
	
	private String tipoPaciente = "C";

	@Override
	public boolean validaCampos() {
		// Status 3 requires a code. In other statuses the code may be blank.
		if ((getStatus() == 3) && Funcoes.textoVazio(txtCodigo.getText())) {
			Funcoes.mensagem(this, "Campo código não informado", 1);
			ScreenUtil.requisitarFoco(txtCodigo);
			return false;
		}
		if (txtNome.getText().trim().length() == 0) {
			Funcoes.mensagem(this, "Campo nome não informado", 1);
			txtNome.selectAll();
			txtNome.grabFocus();
			return false;
		}

		// For filial "C" the height must be within 0 to 3. The field text is parsed as a float, so
		// it must hold a number here.
		if (!Funcoes.textoVazio(txtAltura.getText()) && Variaveis.tipoFilialPadrao.equals("C") && (
				(Float.parseFloat(txtAltura.getText()) > 3.0) || (Float.parseFloat(txtAltura.getText()) < 0) )) {
			Funcoes.mensagem(this, "Campo altura com valor incorreto",
					1);
			txtAltura.selectAll();
			txtAltura.grabFocus();
			return false;
		}
		// For filial "V" only negative heights are rejected, with no upper limit.
		if ((!Funcoes.textoVazio(txtAltura.getText())  && Variaveis.tipoFilialPadrao.equals("V") && (Float.parseFloat(txtAltura.getText()) < 0) )) {
			Funcoes.mensagem(this, "Campo altura com valor incorreto", 1);
			txtAltura.selectAll();
			txtAltura.grabFocus();
			return false;
		}
		if (!Funcoes.textoVazio(txtDataNasc.getText())) {
			if (!Funcoes.verificaData(txtDataNasc.getText())) {
				Funcoes.mensagem(this,
						"Campo data de nascimento com valor incorreto",
						1);
				txtDataNasc.selectAll();
				txtDataNasc.grabFocus();
				return false;
			}
		}
		
		// verificaData is repeated so stringToDate only receives a valid date. new Date() carries
		// the current time, so today's date is accepted.
		if (!Funcoes.textoVazio(txtDataNasc.getText()) && Funcoes.verificaData(txtDataNasc.getText()) && Funcoes.stringToDate(txtDataNasc.getText()).compareTo(new Date()) > 0) {
			Funcoes.mensagem(this, "Data de nascimento deve ser menor ou igual ao dia atual", 1);
			txtDataNasc.selectAll();
			txtDataNasc.grabFocus();
			return false;
		}
		if (!Funcoes.textoVazio(txtDUM.getText())) {
			if (!Funcoes.verificaData(txtDUM.getText())) {
				Funcoes.mensagem(this, "Campo D.U.M. com valor incorreto",
						1);
				txtDUM.selectAll();
				txtDUM.grabFocus();
				return false;
			}
		}
		if (!Funcoes.textoVazio(txtDUM.getText()) && Funcoes.verificaData(txtDUM.getText()) && Funcoes.stringToDate(txtDUM.getText()).compareTo(new Date()) > 0) {
			Funcoes.mensagem(this, "D.U.M. deve ser menor ou igual ao dia atual", 1);
			txtDUM.selectAll();
			txtDUM.grabFocus();
			return false;
		}
		// Runs only when both dates are valid. The D.U.M. may equal the birth date but not precede
		// it.
		if (!Funcoes.textoVazio(txtDUM.getText()) && Funcoes.verificaData(txtDUM.getText())
				&& !Funcoes.textoVazio(txtDataNasc.getText()) && Funcoes.verificaData(txtDataNasc.getText())
				&& Funcoes.stringToDate(txtDUM.getText()).compareTo(Funcoes.stringToDate(txtDataNasc.getText())) < 0) {
			Funcoes.mensagem(this, "D.U.M. deve ser maior ou igual a data de nascimento", 1);
			txtDUM.selectAll();
			txtDUM.grabFocus();
			return false;
		}
		if (!Funcoes.textoVazio(textDataValidade.getText())) {
			if (!Funcoes.verificaData(textDataValidade.getText())) {
				Funcoes.mensagem(this,
						"Data de validade com valor incorreto", 1);
				textDataValidade.selectAll();
				return false;
			}
		}
		// "Não cadastrado" is the description the lookup leaves when a code is not found. These
		// checks depend on that exact text.
		if (!Funcoes.textoVazio(txtCodBairro.getText())
				&& txtDescBairro.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Bairro não localizado", 1);
			txtCodBairro.selectAll();
			txtCodBairro.grabFocus();
			return false;
		}
		if (!Funcoes.textoVazio(txtCodCidade.getText())
				&& txtDescCidade.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Cidade não localizada", 1);
			txtCodCidade.selectAll();
			txtCodCidade.grabFocus();
			return false;
		}
		// Billing neighbourhood and city are checked only for tipoPaciente "A".
		if (tipoPaciente.equalsIgnoreCase("A") && !Funcoes.textoVazio(txtCodBairroCob.getText())
				&& txtDescBairroCob.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this,
					"Bairro da cobrança não localizado", 1);
			txtCodBairroCob.selectAll();
			txtCodBairroCob.grabFocus();
			return false;
		}
		if (tipoPaciente.equalsIgnoreCase("A") && !Funcoes.textoVazio(txtCodCidadeCob.getText())
				&& txtDescCidadeCob.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this,
					"Cidade da cobrança não localizada", 1);
			txtCodCidadeCob.selectAll();
			txtCodCidadeCob.grabFocus();
			return false;
		}
		if (!Funcoes.textoVazio(txtCodConvenio.getText())
				&& lblDescConvenio.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Convênio não localizado", 1);
			txtCodConvenio.selectAll();
			txtCodConvenio.grabFocus();
			return false;
		}
		// A prohibited convênio still passes when its code equals getCodConvenio().
		if (!Funcoes.textoVazio(txtCodConvenio.getText())
				&& verificaConvenioProibido()
				&& !txtCodConvenio.getText().equals(getCodConvenio())
				) {
			Funcoes.mensagem(this, "Convênio proibido", 2);
			txtCodConvenio.selectAll();
			txtCodConvenio.grabFocus();
			return false;
		}
		// For filial "A", connecting as apoio requires a convênio.
		if (Variaveis.tipoFilialPadrao.equals("A")
				&& Funcoes.textoVazio(txtCodConvenio.getText())
				&& checkConexaoApoio.isSelected()) {
			Funcoes.mensagem(this, "O cliente não pode conectar como apoio se o Convênio não for informado", 1);
			txtCodConvenio.selectAll();
			txtCodConvenio.grabFocus();
			return false;
		}		
		if (!Funcoes.textoVazio(txtCodMedico.getText())
				&& txtDescMedico.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Médico não localizado", 1);
			txtCodMedico.selectAll();
			txtCodMedico.grabFocus();
			return false;
		}
		// A formatter exists only when the convênio sets a matrícula format. stringToValue throws
		// ParseException when the text does not match it.
		if ((txtMatricula.getFormatter()!=null) && (!Funcoes.textoVazio(txtMatricula.getText()))) {
			try {
				txtMatricula.getFormatter().stringToValue(txtMatricula.getText());
			} catch (ParseException ex) {
				Funcoes.mensagem(this, "A matrícula digitada não foi validada pelo formato estipulado pelo convênio", 1);
				ScreenUtil.requisitarFoco(txtMatricula);
				return false;
			}
		}
		// checkDoc type 8 is used for CPF and type 7 for CNPJ. A field without digits is treated
		// as not filled.
		if (Variaveis.tipoFilialPadrao.equals("C") && Funcoes.temNumero(txtCPF.getText())) {
			if (!ValidaDoc.checkDoc(txtCPF.getText(), 8)) {
				Funcoes.mensagem(this, "Campo CPF inválido", 1);
				txtCPF.selectAll();
				ScreenUtil.requisitarFoco(txtCPF);
				return false;
			}
		}
		if (Variaveis.tipoFilialPadrao.equals("C")
				&& Funcoes.temNumero(textCpfPagador.getText()) 
				&& !ValidaDoc.checkDoc(textCpfPagador.getText(), 8)) {
			Funcoes.mensagem(this, "Campo CPF pagador inválido", 1);
			textCpfPagador.selectAll();
			ScreenUtil.requisitarFoco(textCpfPagador);
			return false;
		}		
		// Outside filial "C", a pessoa física keeps its CPF in txtCNPJ, so that field is also
		// checked as a CPF. Focus goes to txtCNPJ for filial "A" and to txtCPF otherwise.
		if ((!Variaveis.tipoFilialPadrao.equals("C") && comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("F"))
				&& Funcoes.temNumero(txtCNPJ.getText()) 
					&& !ValidaDoc.checkDoc(txtCNPJ.getText(), 8)) 
				|| (Funcoes.temNumero(txtCPF.getText()) && !ValidaDoc.checkDoc(txtCPF.getText(), 8))) {
			Funcoes.mensagem(this, "Campo CPF inválido", 1);
			txtCNPJ.selectAll();
			if (Variaveis.tipoFilialPadrao.equals("A")) {
				ScreenUtil.requisitarFoco(txtCNPJ);
			} else {
				ScreenUtil.requisitarFoco(txtCPF);
			}
			return false;
		}
		if (comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("J"))
					&& Funcoes.temNumero(txtCNPJ.getText())
						&& !ValidaDoc.checkDoc(txtCNPJ.getText(), 7)) {
			Funcoes.mensagem(this, "Campo CNPJ inválido", 1);
			txtCNPJ.selectAll();
			ScreenUtil.requisitarFoco(txtCNPJ);
			return false;
		}
		
		if (!Funcoes.textoVazio(txtEmail.getText())
				&& !txtEmail.isConteudoValido()) {
			txtEmail.selectAll();
			txtEmail.grabFocus();
			return false;
		}
		if (!Funcoes.textoVazio(txtCodEspecie.getText())
				&& txtDescEspecie.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Espécie não localizada", 1);
			txtCodEspecie.selectAll();
			txtCodEspecie.grabFocus();
			return false;
		}
		if (!Funcoes.textoVazio(txtCodRaca.getText())
				&& txtDescRaca.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Raca não localizada", 1);
			txtCodRaca.selectAll();
			txtCodRaca.grabFocus();
			return false;
		}
		// The combo must have a selected item, since toString is called on it.
		if (Funcoes.textoVazio(comboSexo.getSelectedItem().toString())) {
			Funcoes.mensagem(this, "Sexo não informado", 1);
			ScreenUtil.requisitarFoco(comboSexo);
			return false;
		}
		// Com nome social e sem gênero informado, pede confirmação; caso contrário valida o cartão SUS
		if(!Funcoes.textoVazio(txtNomeSocial) && comboGenero.getSelectedItem().toString().equalsIgnoreCase("Não informado") ) {
			int opcao = Funcoes.mensagem(this, "O \"Gênero\" do paciente com nome social não foi informado.\n" + 
					"Tem certeza que deseja continuar?",4);
			// Option 1 sends the user back to the gender field. Any other answer falls through to
			// the remaining checks.
			if(opcao == 1) {
				ScreenUtil.requisitarFoco(comboGenero);
				return false;
			}
		}else {
			if(!validaCartaoSUS()) {
				return false;
			}
		}
		// The age text is parsed as an int, so it must be numeric when not empty.
		if (tipoPaciente.equalsIgnoreCase("C") && !Funcoes.textoVazio(txtIdade)
				&& !isIdadeValida(Integer.parseInt(txtIdade.getText()))) {
			Funcoes.mensagem(this, "A idade informada é inválida.", 2);
			txtIdade.selectAll();
			ScreenUtil.requisitarFoco(txtIdade);
			return false;
		}
		// && binds tighter than ||. This reads as (no valid responsible and the parameter requires
		// one and the patient is incapacitated) OR (responsible name empty while its CPF field has
		// digits).
		if(!validarResponsavel() && ParametrosGerais.isExigirResponsavelPacienteIncapacitado()
				&& checkIncapacitado.isSelected() || Funcoes.textoVazio(txtResponsavel) && Funcoes.temNumero(txtCPFResponsavel.getText())) {
			Funcoes.mensagem(this, "Responsável não informado.", 2);
			return false;
		}
		
		// Computed once and reused for the minor-age test and for exigeCpfCnpj.
		int idadePaciente = buscaIdadePaciente();
        
		if(tipoPaciente.equalsIgnoreCase("V")) {
			if (Funcoes.textoVazio(txtProprietario.getText())) {
				Funcoes.mensagem(this, "Campo proprietário não foi preenchido", 2);
				ScreenUtil.requisitarFoco(txtProprietario);
				return false;
			}
		} else if(tipoPaciente.equalsIgnoreCase("A")) {
						
			if (Funcoes.textoVazio(txtRazaoSocial.getText())) {
				Funcoes.mensagem(this, "Campo razão social não foi preenchido", 2);
				ScreenUtil.requisitarFoco(txtRazaoSocial);
				return false;
			}
			
			// For tipoPaciente "A" the name field holds the trade name.
			if (Funcoes.textoVazio(txtNome.getText())) {
				Funcoes.mensagem(this, "Campo fantasia não foi preenchido", 2);
				ScreenUtil.requisitarFoco(txtNome);
				return false;
			}
			
			if(!Funcoes.textoVazio(textCodigoCelula.getText()) && labelDescricaoCelula.getText().equals("Não cadastrado")) {
				Funcoes.mensagem(this, "Célula de Estoque não localizada", 1);
				return false;
			}
			
		} else if(tipoPaciente.equalsIgnoreCase("C")) {
			// A parameter of 0 means 18. Example: parameter 0, age 17 gives true; parameter 16,
			// age 17 gives false.
			boolean menorIdade = idadePaciente < (ParametrosGerais.getMenorIdadePaciente() == 0 ? 18 : ParametrosGerais.getMenorIdadePaciente());
			// Holding this permission turns the required-e-mail error below into a yes/no
			// confirmation.
			boolean exigirEmail = Acesso.getAcesso(ACESSO_NAO_INFORMAR_EMAIL);

			if(ParametrosGerais.isExigirDataNascimentoPaciente() && (Funcoes.textoVazio(txtDataNasc.getText()) || !Funcoes.verificaData(txtDataNasc.getText()))) {
				Funcoes.mensagem(this, "Data de nascimento não informada", 2);
				ScreenUtil.requisitarFoco(txtDataNasc);
				return false;
			}
			
			// The age is compared against the raw parameter, not the 18 fallback used for
			// menorIdade. When this RG branch applies, none of the e-mail, parent, indicação or
			// empresa checks in the else run.
			if (!Funcoes.textoVazio(txtIdade) && Integer.parseInt(txtIdade.getText()) > ParametrosGerais.getMenorIdadePaciente() && ParametrosGerais.isExigeRegistroGeral() && !checkRGNaoInformado.isSelected()) {
				if (Funcoes.textoVazio(txtRG)) {
					Funcoes.mensagem(this, "Informe o RG.", 2);
					ScreenUtil.requisitarFoco(txtRG);
					return false;
				}
				
			} else {
				
				// Minors must give an e-mail unless "Não informado" is ticked. This runs before
				// the confirmation branch, so minors get no prompt.
				if(ParametrosGerais.isExigirEmailMenor() && Funcoes.textoVazio(txtEmail.getText()) && !checkEmail.isSelected() && menorIdade) {
					Funcoes.mensagem(this, "E-mail não informado", 2);
					ScreenUtil.requisitarFoco(txtEmail);
					return false;
					
				} else if(ParametrosGerais.isExigirEmailPaciente() && exigirEmail && Funcoes.textoVazio(txtEmail.getText()) && !checkEmail.isSelected()) {
					int opcao = Funcoes.mensagem(this, "E-mail não informado, deseja continuar?", 4, false);
					if(opcao == 1) {
						ScreenUtil.requisitarFoco(txtEmail);
						return false;
					}
				} else {
					// Without the permission, a missing e-mail is a hard error instead of a
					// prompt.
					if(ParametrosGerais.isExigirEmailPaciente() && !exigirEmail && Funcoes.textoVazio(txtEmail.getText()) && !checkEmail.isSelected()) {
						Funcoes.mensagem(this, "E-mail não informado.", 2);
						ScreenUtil.requisitarFoco(txtEmail);
						return false;
					} 
					
					if(ParametrosGerais.isExigirPaiMaeMenor() && Funcoes.textoVazio(txtMae) && Funcoes.textoVazio(txtPai) && Funcoes.textoVazio(txtResponsavel) && menorIdade) {
						Funcoes.mensagem(this, "Mãe, pai e responsável não informados.", 2);
						ScreenUtil.requisitarFoco(txtMae);
						return false;
					}else if(ParametrosGerais.isExigirIndicacaoPaciente() && comboIndicacao.getSelectedIndex() <= 0) {
						Funcoes.mensagem(this, "Indicação não informada.", 2);
						ScreenUtil.requisitarFoco(comboIndicacao);
						return false;
					}else if(ParametrosGerais.isExigirEmpresaPaciente() && 
							(Funcoes.textoVazio(txtCodEmpresa.getText()) || txtDescEmpresa.getText().equalsIgnoreCase("Não cadastrado"))
							|| !Funcoes.textoVazio(txtCodEmpresa.getText()) && (Funcoes.textoVazio(txtDescEmpresa) || txtDescEmpresa.getText().equalsIgnoreCase("Não cadastrado"))) {
						Funcoes.mensagem(this, "Empresa não informada.", 2);
						// Switches to the first tab so the empresa field is visible before it
						// takes focus.
						if(tabbedSouth.getSelectedIndex()>0) {
							tabbedSouth.setSelectedIndex(0);
						}
						ScreenUtil.requisitarFoco(txtCodEmpresa);
						return false;
					}
				}
			}
			if (Variaveis.tipoFilialPadrao.equals("C") && !Funcoes.textoVazio(txtResponsavel.getText()) && !ValidaDoc.checkDoc(txtCPFResponsavel.getText(), 8)) {
				Funcoes.mensagem(this, "Campo CPF responsável inválido", 1);
				txtCPFResponsavel.selectAll();
				ScreenUtil.requisitarFoco(txtCPFResponsavel);
				return false;
			}else if(!validarResponsavel() && Funcoes.temNumero(txtCPFResponsavel.getText())
					&& !ValidaDoc.checkDoc(txtCPFResponsavel.getText(), 8)) {
				Funcoes.mensagem(this, "Responsável não informado.", 2);
				txtCPF.selectAll();
				return false;
			}
					
		}	
		// Whether CPF/CNPJ is required depends on the patient's age.
		if (exigeCpfCnpj(idadePaciente)) {
			if (!validaCampoVazio()) {
				return false;
			}
		}
		if (ParametrosGerais.isExigirEndereco() && Funcoes.textoVazio(txtEndereco.getText())) {
			Funcoes.mensagem(this, "Endereço não informado", 2);
			ScreenUtil.requisitarFoco(txtEndereco);
			return false;
		}
		if (ParametrosGerais.isExigirEndereco() && Funcoes.textoVazio(txtNumero.getText())) {
			Funcoes.mensagem(this, "Número de endereço não informado", 2);
			ScreenUtil.requisitarFoco(txtNumero);
			return false;
		}
		if (ParametrosGerais.isExigirBairro() && Funcoes.textoVazio(txtCodBairro.getText())) {
			Funcoes.mensagem(this, "Bairro não informado", 2);
			ScreenUtil.requisitarFoco(txtCodBairro);
			return false;
		}
		if (ParametrosGerais.isExigirCEP() && Funcoes.textoVazio(txtCEP.getText())) {
			Funcoes.mensagem(this, "CEP não informado", 2);
			ScreenUtil.requisitarFoco(txtCEP);
			return false;
		}
		if (ParametrosGerais.isExigirCidade() && Funcoes.textoVazio(txtCodCidade.getText())) {
			Funcoes.mensagem(this, "Cidade não informada", 2);
			ScreenUtil.requisitarFoco(txtCodCidade);
			return false;
		}
		if (ParametrosGerais.isExigirTelefone() && !Funcoes.temNumero(txtFone.getText())) {
			Funcoes.mensagem(this, "Fone não informado", 2);
			ScreenUtil.requisitarFoco(txtFone);
			return false;
		}

		// The masked CEP is 9 characters including the hyphen, e.g. "12345-678". A partly filled
		// field fails here.
		if (!Funcoes.textoVazio(txtCEP.getText())) {
			if (txtCEP.getText().trim().length() != 9) {
				Funcoes.mensagem(this, "CEP Inválido", 1);
				txtCEP.grabFocus();
				return false;
			}
		}
		// The billing CEP length is enforced only for filial "A".
		if (!Funcoes.textoVazio(txtCEPCob)) {
			if (!CEP.tamanhoDoCepCorreto(txtCEPCob) && Variaveis.tipoFilialPadrao.equals("A")) {
				Funcoes.mensagem(this, "CEP Inválido", 1);
				txtCEPCob.grabFocus();
				return false;
			}
		}
		return true;
	}

}
