package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.cadastro.DadosLayoutApoio;
import evtevex.laboratorio.cadastro.DadosMudancaLayout;
import evtevex.laboratorio.recepcao.util.RacaCorPaciente;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.LabelFotoCaptura;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.TTextFieldCPF;
import evtevex.util.TTextFieldTelefone;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

import org.apache.commons.codec.binary.Base64;

/**
 * Patient registration form. buscaDadosPaciente fills every tab from one row of the paciente table
 * for the current filial, plus its medicine, contact and entity rows.
 */
public class Paciente extends FrmCadPadrao implements ActionListener,DestinoAlterado,UtilizaDadosPesquisaCadastro{

	private boolean naoVisualizaNomePessoa = false;
	/**
	 * The items are the display strings from Tipos.tipoPessoa, and the loader compares the
	 * selected item against those same strings. Adding or renaming an item here breaks the CPF/RG
	 * and CNPJ/IE branches.
	 */
	JComboBox comboPessoa = ComponenteFactory.novoJComboBox(new String[]{Tipos.tipoPessoa("F"),Tipos.tipoPessoa("J")}, this, null);
	
	//*************** Aba Dados Basicos
	LabelFotoCaptura labelFoto = new LabelFotoCaptura(this);
	
	DataHoraPaciente labelDataHora = new DataHoraPaciente();
	TTextField txtCodigo = new TTextField(12,1);
	TTextField txtNome = new TTextField(80);
	TTextField txtNomeSocial = new TTextField(80);
	JComboBox comboSexo = new JComboBox();
	TTextField txtDataNasc = new TTextField(10,4);
	JComboBox comboGenero = new JComboBox();
	TTextField txtIdade = new TTextField(3,1);
	/**
	 * These labels must match the strings buscaDadosPaciente maps pac_anomes to ("M" is Mes(es),
	 * "D" is Dia(s), anything else is Ano(s)).
	 */
	JComboBox comboIdade = new JComboBox(new String[]{"Ano(s)","Mes(es)","Dia(s)"});
	TTextField txtPeso = new TTextField(8,2);
	TTextField txtAltura = new TTextField(3,2);
	
	JComboBox<RacaCorPaciente> comboCor = new JComboBox<>(RacaCorPaciente.values());
	/**
	 * The empty first item is what a null pac_grpsangue, pac_fatorrh or pac_fatordu selects.
	 */
	JComboBox comboSangue = new JComboBox(new String[]{"","A","B","O","AB"});
	JComboBox comboRH = new JComboBox(new String[]{"","+","-"});
	JComboBox comboDU = new JComboBox(new String[]{"","+","-","Fraco","Parcial"});
	JTextArea txtObservacao = new JTextArea( new TTextAreaDocument(500));
	JTextArea txtObsColeta = new JTextArea( new TTextAreaDocument(1000));
	JTextArea txtClinico = new JTextArea( new TTextAreaDocument(500));
	/**
	 * The loader selects these exact texts from pac_estcivil codes C, U, V, D, O and I. Null or
	 * any other code selects "Solteiro".
	 */
	JComboBox comboCivil = new JComboBox(new String[]{"Solteiro","União estável","Casado","Viúvo","Divorciado","Outro","Não informado"});
	TTextField txtNrFilhos = new TTextField(3,1);
	TTextField txtPassaporte = new TTextField(15,3);
	
	JCheckBox checkVIP = new JCheckBox("VIP");
	TTextField txtDUM = new TTextField(10,4);
	
	JComboBox comboFumante = new JComboBox(new String[]{"Sim","Não","Não informado"});
	JComboBox comboDiabetico = new JComboBox(new String[]{"Sim","Não","Não informado"});
	
	JComboBox comboIndicacao = new JComboBox();
	
	TTextField txtProfissao = new TTextField(50);
	TTextField txtEmail = new TTextField(150,17);
	JCheckBox checkEmail = new JCheckBox("Não informado");		
	JCheckBox checkIncapacitado = new JCheckBox("Incapacitado");
	
	TTextFieldCPF txtCPF = new TTextFieldCPF(14);
	TTextField txtRG = new TTextField(18,5);
	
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
	
	JPopupMenu menuCarteira = new JPopupMenu();
	JMenuItem itemLabel = new JMenuItem("Carteira Impressa:");
	JMenuItem itemInfo = new JMenuItem();
	
	//*************** Aba Enderecos
	TTextField txtEndereco = new TTextField(80);
	TTextField txtNumero = new TTextField(15);
	TTextField txtComplemento = new TTextField(50);
	TTextField txtPontoReferencia = new TTextField(100);
	TTextField txtProcedencia = new TTextField(100);
	
	TTextField txtCodBairro = new TTextField(5);
	TTextField txtCEP = new TTextField(9,9);
	TTextField txtDescBairro = new TTextField();
	TTextField txtCodCidade = new TTextField(5,1);
	TTextField txtDescCidade = new TTextField();

	
	TTextField txtCodEmpresa = new TTextField(5,1);
	TTextField txtDescEmpresa = new TTextField();
	
	TTextFieldTelefone txtFone = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	TTextFieldTelefone txtFax = new TTextFieldTelefone(20,ParametrosGerais.getMascaraFone());
	TTextFieldTelefone txtCelular = new TTextFieldTelefone(20, ParametrosGerais.getMascaraFone());
	TTextField txtContato = new TTextField(50);
	TTextField txtEnderecoCob = new TTextField(80);
    /**
     * Loads patient codigo of the current filial into the form. acessoLabApoio limits which
     * convenio the patient may have. bloqueiaNomePessoa, or the naoVisualizaNomePessoa field,
     * masks the name fields. If no row matches while status is 3, the form drops back to status 1.
     */
    private void buscaDadosPaciente(String codigo, boolean acessoLabApoio, boolean bloqueiaNomePessoa){
        this.txtCodigo.setText(codigo);
        ConvenioService convenioService = new ConvenioService();
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try{
			// Returning here still runs the finally block, so st2 is closed too.
			if (st==null){
				return;
			}
			// The code is parsed as a long before it goes into the SQL, so only a number is
			// appended. Empty or non-numeric text throws NumberFormatException, which the outer
			// catch reports.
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
			// The extra columns depend on tipoPaciente ("A", "V" or "C"). Every later read of
			// these columns is guarded by the same type test, because reading a column that was
			// not selected fails.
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
			buf.append("from paciente a ");
			buf.append("left join bairro b on a.fil_codigo = b.fil_codigo and a.bai_codigo = b.bai_codigo ");
			buf.append("left join cidades c on a.fil_codigo = c.fil_codigo and a.cid_codigo = c.cid_codigo ");
			buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
			buf.append("left join medico e on a.fil_codigo = e.fil_codigo and a.med_conselho = e.med_conselho and a.med_crm = e.med_crm and a.med_uf = e.med_uf ");		
			buf.append("left join celulaestoque l on a.fil_codigo = l.fil_codigo and a.cel_codigo = l.cel_codigo ");
			// pac_genero is coalesced to 0 in both the select and the join, so a patient with no
			// gender gets code 0 and whatever description code 0 has.
			buf.append("left join identidadegenero ige on coalesce(a.pac_genero, 0) = ige.ige_codigo ");
			if (tipoPaciente.equalsIgnoreCase("A")){
		 		buf.append("left join bairro f on a.fil_codigo = f.fil_codigo and a.bai_codigocobranca = f.bai_codigo ");
		 		buf.append("left join cidades g on a.fil_codigo = g.fil_codigo and a.cid_codigocobranca = g.cid_codigo ");
			} else if (tipoPaciente.equalsIgnoreCase("V")){
				buf.append("left join especie h on a.fil_codigo = h.fil_codigo and a.epc_codigo = h.epc_codigo ");
				buf.append("left join raca i on a.fil_codigo = i.fil_codigo and a.epc_codigo = h.epc_codigo and a.rac_codigo = i.rac_codigo ");
			} else {
				buf.append("left join indicacaopaciente j on a.ind_codigo = j.ind_codigo ");	
				// Only entities of type 'E' are joined as the patient's company.
				buf.append("left join entidade k on a.fil_codigo = k.fil_codigo and a.ent_codempresa  = k.ent_codigo and k.ent_tipo = '").append("E").append("' ");
			}
			buf.append(" where a.fil_codigo=");
			buf.append(this.getCodigoFilial());
			buf.append(" and a.pac_codigo = ");
			buf.append(codigoPaciente);
			
			// With lab-support access, convenios flagged con_permitirpesquisaapoio are allowed, as
			// are non-supported ones. Without that column, only non-supported ones are allowed. A
			// patient with no convenio has no d row, the coalesces give false, and the row still
			// passes.
			if (acessoLabApoio && convenioService.getPossuiCampoPermitirPesquisaApoio()){
			    buf.append(" and (COALESCE(d.con_permitirpesquisaapoio, false) OR NOT COALESCE(d.con_apoiado, false)) ");
            }else if (acessoLabApoio){ 
			    buf.append(" and COALESCE(d.con_apoiado, false) = false ");
			}
			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs!=null && rs.next()){
					senhaWeb = rs.getString("pac_senhaweb");
					codigoApoiado = (DBUtil.campoNull(rs.getString("pac_codigoapoiado"))?null:rs.getString("pac_codigoapoiado"));
					// Patients that came from a support lab keep their convenio: the code field is
					// locked and the search button hidden.
					if(rs.getBoolean("pac_origemapoio")){
						txtCodConvenio.setEditable(false);
						bBuscaConvenio.setVisible(false);
					}else{
						txtCodConvenio.setEditable(true);
						bBuscaConvenio.setVisible(true);
					}
					
					// nomeAnterior is only updated when the name is visible. When masked, it keeps
					// whatever value it had before.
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
					// A null pac_sexo selects an empty item or "Masculino", depending on
					// ParametrosGerais.isSexoVazio.
					String sexo = (ParametrosGerais.isSexoVazio() ? "" : "Masculino");
					if (!DBUtil.campoNull(rs.getString("pac_sexo"))){
						sexo = Tipos.tipoSexo(rs.getString("pac_sexo"));
					}
                    this.comboSexo.setSelectedItem(sexo);
                    ObjetoCombo objComboGenero = new ObjetoCombo(rs.getString("codigoGenero"), rs.getString("descricaoGenero"));
                    objComboGenero = validaGeneroPaciente(objComboGenero);
                    this.comboGenero.setSelectedItem(objComboGenero);
                    // Runs right after sex and gender are set. It runs again at the end, once all
                    // fields are filled.
                    this.habilitaDUM();
					if (!DBUtil.campoNull(rs.getString("pac_datanasc"))){
						this.txtDataNasc.setText(Funcoes.formataData("dd/MM/yyyy",rs.getDate("pac_datanasc")));
						// The age is computed from the birth date. Only patients without a birth
						// date use the stored pac_idade further down.
						this.calculaIdade(null);
					}
					this.checkVIP.setSelected(rs.getBoolean("pac_vip"));
					this.comboSangue.setSelectedItem((DBUtil.campoNull(rs.getString("pac_grpsangue"))?"":rs.getString("pac_grpsangue")));			
					this.comboRH.setSelectedItem((DBUtil.campoNull(rs.getString("pac_fatorrh"))?"":rs.getString("pac_fatorrh")));
					this.comboDU.setSelectedItem((DBUtil.campoNull(rs.getString("pac_fatordu"))?"":rs.getString("pac_fatordu")));
					// This must be set before the CPF/RG block and the "A" CNPJ/IE block, which
					// both read the selected pessoa type.
					this.comboPessoa.setSelectedItem(Tipos.tipoPessoa(rs.getString("pac_tipopessoa")));
					if(rs.getString("pac_digital")!=null && !Funcoes.textoVazio(rs.getString("pac_digital"))){
						this.labelFoto.setImpressaoDigital(rs.getString("pac_digital"));
					}					
					comboCor.setSelectedItem(RacaCorPaciente.getRacaCorPorCodigo(rs.getString("pac_cor")));
					setCodNacionalidade(rs.getInt("nli_codigo"));
					setCodEtnia(rs.getInt("ein_codigo"));
					
					if (this.tipoPaciente.equalsIgnoreCase("A")){
						if (!DBUtil.campoNull(rs.getString("cel_codigo"))){
							this.textCodigoCelula.setText(rs.getString("cel_codigo"));
							this.labelDescricaoCelula.setText(rs.getString("cel_descricao"));
						}						
					}
					
					this.txtObservacao.setText(rs.getString("pac_observ"));
					this.txtClinico.setText(rs.getString("pac_dadoclinico"));
					ScreenUtil.posicionaTextoTopo(txtObservacao);
					ScreenUtil.posicionaTextoTopo(txtClinico);
					if (this.tipoPaciente.equalsIgnoreCase("C")){
						txtObsColeta.setText(rs.getString("pac_obscoleta"));						
					}
					if (!DBUtil.campoNull(rs.getString("pac_peso"))){
						this.txtPeso.setText(Funcoes.formataDecimal(txtPeso.getMaskDecimal(),rs.getDouble("pac_peso")));
					}
					if (!DBUtil.campoNull(rs.getString("pac_altura"))){
						this.txtAltura.setText(Funcoes.formataDecimal(txtAltura.getMaskDecimal(),rs.getDouble("pac_altura")));
					}
					this.txtMatricula.setText(rs.getString("pac_matricconv"));
					
					if (!DBUtil.campoNull(rs.getString("pac_validadecarteira"))){
						this.textDataValidade.setText(Funcoes.formataData(rs.getDate("pac_validadecarteira")));
					}
					this.textNomePlanoConvenio.setText(rs.getString("pac_nomeplano"));
					this.txtTitular.setText(rs.getString("pac_titularconv"));
					
					this.txtProfissao.setText(rs.getString("pac_profissao"));
					
					this.comboFumante.setSelectedItem(Tipos.tipoFumanteDiabetico(rs.getString("pac_fumante")));
					this.comboDiabetico.setSelectedItem(Tipos.tipoFumanteDiabetico(rs.getString("pac_diabetico")));
					
					this.checkMalaDireta.setSelected(rs.getBoolean("pac_maladireta"));
					this.checkBloqueado.setSelected(rs.getBoolean("pac_proibido"));
					this.checkBloqueadoWeb.setSelected(rs.getBoolean("pac_proibidoweb"));
					this.checkNaoEnviarEmail.setSelected(rs.getBoolean("pac_bloquearemail"));
					this.checkNaoEnviarSms.setSelected(rs.getBoolean("pac_bloquearsms"));
					this.checkNaoEnviarPush.setSelected(rs.getBoolean("pac_bloquearpushapp"));
					this.checkNaoEnviarWhatsApp.setSelected(rs.getBoolean("pac_bloquearwhatsapp"));
					// CPF, RG and the "RG não informado" flag are only loaded for pessoa física.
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
					
					if (!DBUtil.campoNull(rs.getString("pac_numfilho"))) this.txtNrFilhos.setText(String.valueOf(rs.getInt("pac_numfilho")));
					if (!DBUtil.campoNull(rs.getString("pac_passaporte"))){
						this.txtPassaporte.setText(rs.getString("pac_passaporte"));
					}
					// A record that was never altered shows its creation user and time as the last
					// alteration too.
					this.labelDataHora.setCadastro(rs.getString("usr_codigo"), rs.getTimestamp("pac_datahora"));
					if (!DBUtil.campoNull(rs.getString("pac_datahoraalteracao"))){
						this.labelDataHora.setAlteracao(rs.getString("usr_codalteracao"), rs.getTimestamp("pac_datahoraalteracao"));
					} else {
						this.labelDataHora.setAlteracao(rs.getString("usr_codigo"), rs.getTimestamp("pac_datahora"));
					}
					this.labelDataHora.mostrar(2);
					
					if (!DBUtil.campoNull(rs.getString("pac_dum"))){
						this.txtDUM.setText(Funcoes.formataData("dd/MM/yyyy",rs.getDate("pac_dum")));
					}
					
					this.txtFax.setText(rs.getString("pac_fax"));
					this.txtCelular.setText(rs.getString("pac_celular"));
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
					
					// Card-printing data exists only for types "C" and "V".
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
						String mensagemCarteira = labelCarteira.mostrar();
						// A disabled label and a disabled info item are appended to the card popup
						// only when there is something to show.
						if (!Funcoes.textoVazio(mensagemCarteira)){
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
					// Applied only when there is no birth date. Otherwise calculaIdade has already
					// set the age.
					String anomes = "Ano(s)";
					if (!DBUtil.campoNull(rs.getString("pac_anomes"))){
						if (rs.getString("pac_anomes").equals("M")) anomes = "Mes(es)";
						else if (rs.getString("pac_anomes").equals("D")) anomes = "Dia(s)";
					}
					
					if (DBUtil.campoNull(rs.getString("pac_datanasc"))){
						this.comboIdade.setSelectedItem(anomes);
						this.txtIdade.setText(rs.getString("pac_idade"));
					}			
					
					this.textPagador.setText(rs.getString("pac_nomepagador"));
					this.textCpfPagador.setText(rs.getString("pac_cpfpagador"));
					if (tipoPaciente.equals("C")){
						this.txtCodEmpresa.setText(rs.getString("ent_codempresa"));
						this.txtDescEmpresa.setText(rs.getString("ent_fantasia"));
						this.txtDescEmpresa.setCaretPosition(0);
						// Index 0 is skipped and there is no break, so the last matching item
						// wins. A null ind_codigo reads as 0 and only matches an item whose code
						// is 0.
						for (int i=1; i<this.comboIndicacao.getItemCount(); i++){
							Object obj = this.comboIndicacao.getItemAt(i);
							if (obj instanceof IndicacaoPaciente){
								if (((IndicacaoPaciente)obj).getCodigo().intValue()==rs.getInt("ind_codigo")){
									this.comboIndicacao.setSelectedItem(obj);
								}	
							}							
						}
					}
				
					
					this.checkApoiado.setSelected(rs.getBoolean("pac_labapoio"));
					this.checkConexaoApoio.setSelected(rs.getBoolean("pac_conectalabapoio"));
					this.checkApoioSemEtiqueta.setSelected(rs.getBoolean("pac_apoiosemetiqueta"));
					if (!DBUtil.campoNull(rs.getString("pac_diasapoio"))){
						this.textDiasPrazo.setText(rs.getString("pac_diasapoio"));
					}
					
					// -1 marks "no layout". The combo keeps its current selection unless some item
					// has code -1.
					int modelo = (DBUtil.campoNull(rs.getString("lay_codigoapoio")) ? -1 : rs.getInt("lay_codigoapoio"));
					for (int i=0; i<this.comboApoioModelo.getItemCount(); i++){
						DadosLayoutApoio o = (DadosLayoutApoio)this.comboApoioModelo.getItemAt(i);
						if (o.getCodigo()==modelo){
							this.comboApoioModelo.setSelectedIndex(i);
							break;
						}
					}
					
					// pac_apoiomudamodelo may be null. equalsIgnoreCase(null) is false, so the
					// combo selection is then left unchanged.
					String mudancas = rs.getString("pac_apoiomudamodelo");
					for (int i=0; i<this.comboApoioAlterarModelo.getItemCount(); i++){
						DadosMudancaLayout o = (DadosMudancaLayout)this.comboApoioAlterarModelo.getItemAt(i);
						if (o.getCodigo().equalsIgnoreCase(mudancas)){
							this.comboApoioAlterarModelo.setSelectedIndex(i);
							break;
						}
					}					
					
					// The photo is stored as Base64 text. A decode or image failure is swallowed,
					// so the patient still loads without a photo.
					if (!DBUtil.campoNull(rs.getString("pac_foto")) && !Funcoes.textoVazio(rs.getString("pac_foto"))){
						String imagem64 = rs.getString("pac_foto");
						try {
							colocaFoto(new ImageIcon(new Base64().decode(imagem64)));
						}catch(Exception e){}
					}
					
					//******** Aba Enderecos							
					this.txtCEP.setText(rs.getString("pac_cep"));
					this.txtContato.setText(rs.getString("pac_nomecontato"));
					this.txtFoneContato.setText(rs.getString("pac_fonecontato"));
								
					if (!DBUtil.campoNull(rs.getString("bai_codigo"))){
						this.txtCodBairro.setText(rs.getString("bai_codigo"));
						this.txtDescBairro.setText(rs.getString("bai_descricao"));
					}
								
					if (!DBUtil.campoNull(rs.getString("cid_codigo"))){
						this.txtCodCidade.setText(String.valueOf(rs.getInt("cid_codigo")));
						// Shown as name plus state, e.g. "Campinas (SP)".
						this.txtDescCidade.setText(rs.getString("cid_nome") + " (" + 
											  rs.getString("cid_uf") + ")");
					}
					
					if (!DBUtil.campoNull(rs.getString("con_codigo"))){
						this.txtCodConvenio.setText(String.valueOf(rs.getInt("con_codigo")));					
						this.lblDescConvenio.setText(rs.getString("con_fantasia"));
						// The convenio code must be stored before buscaDadosConvenio runs for it.
						this.setCodConvenio(this.txtCodConvenio.getText());
						buscaDadosConvenio();
					}				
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
						this.txtProprietario.setText(rs.getString("pac_proprietario"));
						// An empty owner defaults to the name field's current text, which is
						// "Visualização não permitida" when the name is masked.
						if (Funcoes.textoVazio(txtProprietario.getText())) {
							txtProprietario.setText(txtNome.getText());
						}
	
						this.txtPelagem.setText(rs.getString("pac_pelagem"));
					} else if (this.tipoPaciente.equalsIgnoreCase("A")){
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
						// For "A", a pessoa jurídica shows CNPJ and IE. Any other type puts the
						// CPF and RG into those same fields.
						if (this.comboPessoa.getSelectedItem().toString().equals(Tipos.tipoPessoa("J"))){
							this.txtCNPJ.setText(rs.getString("pac_cnpj"));
							this.txtIE.setText(rs.getString("pac_ie"));
						} else {
							this.txtCNPJ.setText(rs.getString("pac_cpf"));
							this.txtIE.setText(rs.getString("pac_rg"));
						}
						this.txtSIF.setText(rs.getString("pac_sif"));
					}
				
					// Status 3 is set before controlaCampos enables the fields, and is checked
					// again for the matrícula rule below.
					this.setStatus(3);
					// Cleared so a value from a previously loaded patient does not carry over.
					this.haExamesLancadosConferidos = null;
					controlaCampos();
					buf.delete(0, buf.length());
					buf.append("select a.mto_codigo, b.mto_descricao, a.pme_dosagem from pacientemedicamento a ");		
					buf.append("left join medicamentos b on a.fil_codigo = b.fil_codigo and a.mto_codigo=b.mto_codigo ");
					buf.append("where a.fil_codigo=");
					buf.append(this.getCodigoFilial());
					buf.append(" and a.pac_codigo=");
					buf.append(codigoPaciente);			
					// st is reused here, so every read of rs must come before this line: a JDBC
					// Statement closes its open ResultSet when it runs another query.
					ResultSet rsMed = Conexao.executeQuery(st, buf.toString());
					if (rsMed!=null){
						while (rsMed.next()){
							modeloMed.addLine(new String[]{rsMed.getString("mto_codigo"),rsMed.getString("mto_descricao"),rsMed.getString("pme_dosagem")});
						}
					}
					if (rsMed!=null){
						rsMed.close();
					}
					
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
					
					// Entity rows of type "C" are collectors shown with their commission. Every
					// other type becomes a contact with its list of forbidden destinations.
					if (tipoPaciente.equals("A")){
						buf.setLength(0);
						buf.append("select a.ent_codigo, a.pen_comissao, b.ent_fantasia, a.pen_tipo, a.pen_endereco, a.pen_responsavel from pacienteentidade a ");
						buf.append("left join entidade b on a.fil_codigo = b.fil_codigo and a.ent_codigo = b.ent_codigo ");
						buf.append("where a.fil_codigo = ").append(this.getCodigoFilial());
						buf.append(" and a.pac_codigo = ").append(codigoPaciente);
						buf.append(" order by a.pen_tipo, b.ent_codigo "); 
						ResultSet rsP = Conexao.executeQuery(st, buf);
						while (rsP.next()){
							if (rsP.getString("pen_tipo").equals("C")) {
								String comissao = Funcoes.formataDecimal(this.textcomissaoColetador.getMaskDecimal(), rsP.getDouble("pen_comissao"));
								modeloColetador.addLine(new String[]{rsP.getString("ent_codigo"), rsP.getString("ent_fantasia"), comissao});
							} else {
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
								// This nested query uses st2 because rsP is still open on st.
								// Running it on st would close rsP mid-loop.
								ResultSet rsTmp = Conexao.executeQuery(st2, bui);
								while (rsTmp.next()) {
									cont.adicionarDestinoProibido(rsTmp.getString("des_codigo"));
								}
								contatos.add(cont);
								// Looks up one EntidadeBean per contact row for the table's last
								// column.
								EntidadeBean b = (EntidadeBean)entidadeService.get(getCodigoFilial(),String.valueOf(cont.getCodigo()));
								modeloContatos.addLine(new Object[] {cont.getCodigo(), cont.getNome(), Tipos.tipoContatoEndereco(cont.getEndereco()), cont.isResponsavel(), b});
							}
						}
					}	
					
					// The code is the record key, so it is locked once a patient is loaded.
					this.txtCodigo.setEnabled(false);
					
					// A filled matrícula stays editable only for users with
					// ACESSO_ALTERAR_MATRICULA.
					if (this.getStatus()==3 && !Funcoes.textoVazio(this.txtMatricula.getText())){
                        this.txtMatricula.setEnabled(Acesso.getAcesso(ACESSO_ALTERAR_MATRICULA));
                    }
					habilitaIdade();
					habilitaDUM();
					this.txtNome.grabFocus();
			} else {
				// A missing code only produces a message when the form was in status 3. It then
				// returns to status 1.
				if (this.getStatus()==3){
					Funcoes.mensagem(this, "Código não localizado, edição não permitida", 5);
					this.setStatus(1);
					controlaCampos();						
				}
			}
		} catch (Exception sqlex){
			// Catches every failure here, including a bad code, and reports it with the fixed tag
			// "Paciente: 3145".
			ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "Paciente: 3145");
		} finally{
			// Both statements are closed on every path, including the early return and exceptions.
			Conexao.fecharStatement(st, st2);
		}		
	}

}
