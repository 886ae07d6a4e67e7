package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.bean.cadastro.ExameMaterialColetaTaxaBean;
import evtevex.model.enums.EnumDespesaExame;
import evtevex.model.enums.EnumMedidaExame;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.service.cadastro.ExameMaterialColetaTaxaService;
import evtevex.service.cadastro.exame.ExameMatColetaLabExternoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.tabela.Registro;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Registration form for exams. Saving writes the exam, its sector links and one set of material
 * rows per line of modeloMatCol, all on one shared statement.
 */
public class Exame extends FrmCadPadrao implements ActionListener{
	
	ExameMaterialColetaTaxaService  exameMaterialColetaTaxaService = new ExameMaterialColetaTaxaService();
	
	DadosModelo dados;

	private String autorizacao = "";
	private String notificacaoCorpo = "";
	private String notificacaoCabecalho = "";

	JTabbedPane jTabbedPane1 = new JTabbedPane();
	TTextField txtSinonimo = new TTextField(200);
	TTextField txtIdadeMax = new TTextField(5,1);
	TTextField txtIdadeMin = new TTextField(5,1);
	JComboBox comboIdadeMax = new JComboBox(new String[]{"Anos","Meses","Dias"});
	JComboBox comboIdadeMin = new JComboBox(new String[]{"Anos","Meses","Dias"});
	JTextArea txtDiagnostico = new JTextArea();
	JComboBox comboSexo = new JComboBox(new String[]{"Ambos","Feminino","Masculino"});
	JComboBox comboTipoBPA = new JComboBox(new String[]{"Individualizado","Consolidado"});
	TTextField txtFiltro = new TTextField(50);
	TTextField txtDescricao = new TTextField(200);
	JCheckBox checkProibido = new JCheckBox("Bloquear exame");
	JCheckBox checkParcial = new JCheckBox("Permitir salvar exame parcialmente");
	JTextArea txtInterferencia = new JTextArea();
	TTextField txtCodigo =  new TTextField(5);
	TTextField txtCodSetor = new TTextField(5,1);
	JCheckBox checkWebPaciente = new JCheckBox(tipoFilialAlimentos ? "Bloquear empresa" : "Bloquear paciente");
	JCheckBox checkWebConvenio= new JCheckBox("Bloquear convênio");
	JCheckBox checkWebMedico= new JCheckBox(tipoFilialAlimentos ? "Bloquear coletador" : "Bloquear médico");
	JCheckBox checkWebDestino= new JCheckBox("Bloquear destino");
	JCheckBox checkWebFiscal= new JCheckBox("Bloquear fiscal");
	JCheckBox checkWebResponsavel= new JCheckBox("Bloquear responsável");
	TTextField txtAmostras = new TTextField(5,1);
	TTextField textSOA = new TTextField(10);
	TTextField textCOA = new TTextField(10);
	JCheckBox checkInmetro = new JCheckBox("Certificado INMETRO");
	ModeloGridTable modeloMatCol = new ModeloGridTable(new String[]{"Código","Abrev","Material coletado"});
	JComboBox comboUsuarioWeb = new JComboBox();
	JCheckBox checkServico = new JCheckBox("Serviço");
	private String retornoParaPesquisa = "";
	private EnumDespesaExame enumDespesaExame = null;
	private EnumMedidaExame enumMedidaExame = null;

    private JCheckBox checkImportarPDF = new JCheckBox("Importar PDF");


	@Override
	public void salvar(){
		int quantidadeDefault = 0;
		int contadorProibidoApoio = 0;
		if (validaCampos()) {
			checkPadroes();
			Statement statement = Conexao.getStatement();
			if (statement!=null){
				// The SalvaDados operation depends on the form status: status 2 uses operation 0,
				// any other status uses 2.
				SalvaDados salvar = new SalvaDados("exames",getStatus()==2?0:2);
				// String values are passed already escaped by textoDBEscape or getTextDBEscape, so
				// SalvaDados must not add quotes again.
				salvar.setAdicionarAspasSimplesString(false);
				boolean faltouMemoria = false;
				List<Registro> listaLabExternoDesmPai =  new ArrayList<>();
				List<Registro> listaLabExternoAux =  new ArrayList<>();
				String codigo = txtCodigo.getText().trim();
				try{
					ArrayList listaTabelasExameMaterial = new ArrayList();
					salvaDadosExames(statement,salvar,codigo);
					// Both lab-externo lists are read before the removeLigacao* calls rewrite
					// those links. They are used later to rebuild the rows and to build the
					// foreign-key error message.
					listaLabExternoDesmPai.addAll(carregaExameDesmPai(statement, codigo));
					listaLabExternoAux.addAll(carregaExameLabExterno(statement, codigo));
					removeLigacaoExaDesm(statement,salvar,codigo);
					removeLigacaoDesm(statement,salvar,codigo);

					removeLigacaoLabExterno(statement,salvar,codigo);
					removeLigacaoSetor(statement,salvar,codigo);
					salvaTabelasAutoCopia(statement,salvar);
					ArrayList listaComandoExportaExame = new ArrayList();
					removeLigacaoMetodoModelo(statement,salvar,codigo);
					removeLigacaoExameMatColetaHospital(statement,salvar,codigo);
					listaTabelasExameMaterial = apagaTabelasExameMaterial(statement,salvar,codigo);
					// The default-sector count is kept until the end, and with two or more every
					// write below is undone.
					quantidadeDefault = getQtdeDefaulSetor();
					salvaExameSetor(statement,salvar,codigo);
					salvaExameHistorico(statement,salvar,codigo);
					
					for (int linha=0;linha<modeloMatCol.getRowCount();linha++){
						// Column 3 holds the row's DadosModelo, past the three visible headers.
						DadosModelo dados =(DadosModelo) modeloMatCol.getValueAt(linha,3);
						
						contadorProibidoApoio = getQtdeExameProibidoApoio(codigo, dados);
						salvaExameMatColeta(statement, salvar, codigo, dados, linha);
						listaComandoExportaExame.add(geraComandoExportaExame(statement,codigo,linha,dados));
						
						// The same SalvaDados is shared by every helper, so the operation is reset
						// to 0 before each group that expects it.
						salvar.setOperacao(0);
						salvaRecipColeta(statement, salvar, codigo, dados);
						salvaRecipTriagem(statement, salvar, codigo, dados);
						salvaMaterialExame(statement, salvar, codigo, dados);
						registraHistoricoExameValores(dados);
						salvaDetalheTabelaPrecoMetodologia(statement, salvar, codigo, dados);

						salvar.setOperacao(0);
						salvaExamesPrincipios(statement, salvar, codigo, dados);
						salvaExameMatConvenioPrazo(statement, salvar, codigo, dados);
						salvaExameMatGrupo(statement, salvar, codigo, dados);
						salvaExameMatColetaItemPlanilha(statement, salvar, codigo, dados);
						salvaExameMatInterface(statement, salvar, codigo, dados);
						ExameMatColetaLabExternoService coletaLabExternoService = new ExameMatColetaLabExternoService();
						salvaExameMatColetaLabExterno(statement, salvar, listaLabExternoAux, codigo, dados, coletaLabExternoService);
						salvar.setOperacao(0);
						salvaExameMatColetaLabExtDesm(statement, salvar, codigo, dados);
						salvaExameMatConvenio(statement, salvar, codigo, dados);
						salvaExameLayout(statement, salvar, codigo, dados);
						salvarExamematColetaHospital(statement, salvar, dados);
						
					}
					salvaExameColetaDestino(statement, salvar, codigo);
					salvaTagsResultadoAnterior(statement, salvar, codigo);
					
					if(contadorProibidoApoio == modeloMatCol.getRowCount()){
						Util.gravaExclusaoExame(statement, codigo);
					}else{
						Util.gravaAlteracaoExame(statement, codigo);
					}

					retornoParaPesquisa = codigo;
					ExameVO exame = new ExameVO();
					exame.setCodigo(txtCodigo.getText());
					// A changed row replaces its whole taxa set: temporary and removed beans are
					// deleted, then the current beans are inserted. An unchanged row only inserts
					// its temporary beans.
					if (modeloMatCol.getRowCount() > 0) {
						for (int linha = 0;linha < modeloMatCol.getRowCount();linha++) {
							dados = (DadosModelo) modeloMatCol.getValueAt(linha, 3);
							if (dados.isAlterado()) {
								for (ExameMaterialColetaTaxaBean bean : dados.getExameMaterialColetaTaxaBeansTemp()) {
									bean.setExameVO(exame);
									this.exameMaterialColetaTaxaService.delete(bean, null, Variaveis.filialPadrao, null);
								}
								for (ExameMaterialColetaTaxaBean bean : dados.getExameMaterialColetaTaxaBeansTempExcluidos()) {
									bean.setExameVO(exame);
									this.exameMaterialColetaTaxaService.delete(bean, null, Variaveis.filialPadrao, null);
								}
								for(ExameMaterialColetaTaxaBean bean : dados.getExameMaterialColetaTaxaBeans()){
									bean.setExameVO(exame);
									this.exameMaterialColetaTaxaService.insert(bean, null, Variaveis.filialPadrao, null);
								}
							} else {
								for (ExameMaterialColetaTaxaBean bean : dados.getExameMaterialColetaTaxaBeansTemp()) {
									bean.setExameVO(exame);
									this.exameMaterialColetaTaxaService.insert(bean, null, Variaveis.filialPadrao, null);
								}
							}
						}
						// Parent links are restored only when at least one material row exists.
						salvaLigacaoDesmPai(statement, salvar, listaLabExternoDesmPai);
					}
					
					apagaTabelasExameMaterialWEB(statement, listaTabelasExameMaterial);
					geraComandoExportaExameWEB(statement, listaComandoExportaExame);
					gravaImagemAssinaturaExame(statement, codigo);
					
					// mais de um setor padrão: desfaz a gravação
					if (quantidadeDefault < 2) {
						Conexao.arquivaSQL();
					} else {
						Conexao.anulaSQL();											
						jTabbedPane1.setSelectedIndex(0);
						ScreenUtil.requisitarFoco(jTabbedPane1);
						Funcoes.mensagem(this, "Verifique as configurações do setor padrão, há mais de um setor padrão.", 1);
						txtCodSetor.requestFocusInWindow();
					}
				} catch (OutOfMemoryError ox) {
					try {
						Conexao.anulaSQL();
					} catch (Exception ignored) {
					}
					System.gc();
					faltouMemoria = true;
					Funcoes.mensagem(this, "O exame não pode ser gravado por falta de memória disponível, tente Salvar novamente",1);
				}catch (Exception ex){
					// If the exception has no message, contains() throws, and the inner catch logs
					// the original exception instead.
					try {
						Conexao.anulaSQL();
						//mensagem de laboratório externo referenciado em exame desmembrado
						if (ex.getMessage().contains("o registro nao pode ser inserido, pois um valor informado nao existe na tabela examematcoletalabexterno")
						) {
							StringBuilder b = new StringBuilder();
							for (Registro registro : listaLabExternoDesmPai) {
								for (int j = 0; j < listaLabExternoAux.size(); j++) {
									Registro reg = listaLabExternoAux.get(j);
									if (reg.getString("exa_codigo").equalsIgnoreCase(registro.getString("exa_kodigo"))
											&& reg.getString("fil_codigo").equalsIgnoreCase(registro.getString("fil_codigo"))
											&& reg.getString("mco_codigo").equalsIgnoreCase(registro.getString("mco_kodigo"))
											&& reg.getString("lae_codigo").equalsIgnoreCase(registro.getString("lae_codigo"))) {
										b.append("Exame: ").append(registro.getString("exa_codigo"));
										b.append(" Material: ").append(registro.getString("mco_codigo"));
										b.append(" Lab. Externo: ").append(registro.getString("lae_codigo")).append(".\n");
									}
								}
							}
							Funcoes.mensagem(this, "O Laboratório externo não pode ser excluído pois o exame está sendo referenciado como desmembrado no(s) exame(s):\n "+b.toString() +"Remova-o do desmembramento antes de excluir o Laboratório Externo.", 1);
						}else {
							ErrorLogger.mostraMensagem(this, "Não foi possível salvar o exame.\n" + ex.getMessage(), ex.getStackTrace());
						}
					} catch(Exception ex2){
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"Exame (2307)");
					}
				}
				// The form is kept after an out-of-memory failure or a duplicated default sector.
				// After any other exception it is still cleared.
				if (!faltouMemoria && quantidadeDefault < 2){
					Conexao.fecharStatement(statement);
					limparCampos();
					setStatus(1);
					controlaCampos();
				} 
			}
		}
	}



	/**
	 * Lab-externo links of this exam in the default branch, read before they are removed in
	 * salvar.
	 */
	private List<Registro> carregaExameLabExterno(Statement statement, String codigo) throws SQLException {
		List<Registro> listaLabExternoAux = new ArrayList<>();
		StringBuilder buf = new StringBuilder();
		buf.append("select fil_codigo, exa_codigo, mco_codigo, lae_codigo ");
		buf.append("from examematcoletalabexterno a ");
		buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("   and a.exa_codigo = ").append(StringUtil.textoDBEscape(codigo));
		buf.append(" order by a.lae_codigo ");
		ResultSet rsLabExternoB = Conexao.executeQuery(statement, buf.toString());
		while(rsLabExternoB.next()){
			listaLabExternoAux.add(new Registro(rsLabExternoB));
		}
		return listaLabExternoAux;
	}

	/**
	 * Links where this exam is the parent (exa_kodigo) of a split exam, in the default branch.
	 */
	private List<Registro> carregaExameDesmPai(Statement statement, String codigo) throws SQLException {
		List<Registro> listaLabExternoDesmPai = new ArrayList<>();
		StringBuilder buf = new StringBuilder();
		buf.append("select fil_codigo, exa_kodigo, exa_codigo, mco_kodigo, mco_codigo, lae_codigo, eed_condicao ");
		buf.append("from examematcoletalabextdesm a ");
		buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("   and a.exa_kodigo = ").append(StringUtil.textoDBEscape(codigo));
		buf.append(" order by a.lae_codigo ");
		ResultSet rsLabExternoDesmPai = Conexao.executeQuery(statement, buf.toString());
		while(rsLabExternoDesmPai.next()){
			listaLabExternoDesmPai.add(new Registro(rsLabExternoDesmPai));
		}
		return listaLabExternoDesmPai;
	}

	private void salvaDadosExames(Statement statement, SalvaDados salvar, String codigo) throws SQLException, SalvaDadosException {
		salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
		salvar.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
		salvar.adicionaCampo("exa_idademin", 2, true, false, txtIdadeMin.getText());
		salvar.adicionaCampo("exa_idademax", 2, true, false, txtIdadeMax.getText());
		// Only the first letter of each combo item is stored, so item texts must keep distinct
		// first letters. For example "Anos" gives A, "Meses" M and "Dias" D.
		salvar.adicionaCampo("exa_idademintipo", 0, true, false, StringUtil.textoDBEscape(comboIdadeMin.getSelectedItem().toString().substring(0, 1)));
		salvar.adicionaCampo("exa_idademaxtipo", 0, true, false, StringUtil.textoDBEscape(comboIdadeMax.getSelectedItem().toString().substring(0, 1)));
		// "Ambos", "Feminino" and "Masculino" store A, F and M.
		salvar.adicionaCampo("exa_sexo", 0, true, false, StringUtil.textoDBEscape(comboSexo.getSelectedItem().toString().substring(0, 1)));
		salvar.adicionaCampo("exa_tipobpa", 0, true, false, StringUtil.textoDBEscape(comboTipoBPA.getSelectedItem().toString().substring(0, 1)));
		salvar.adicionaCampo("exa_descricao", 0, true, false, txtDescricao.getTextDBEscape());
		salvar.adicionaCampo("exa_filtro", 0, true, false, txtFiltro.getTextDBEscape());
		salvar.adicionaCampo("exa_diagnostico", 0, true, false, StringUtil.textoDBEscape(txtDiagnostico.getText()));
		salvar.adicionaCampo("exa_interferencia", 0, true, false, StringUtil.textoDBEscape(txtInterferencia.getText()));
		salvar.adicionaCampo("exa_sinonimo", 0, true, false, txtSinonimo.getTextDBEscape());
		salvar.adicionaCampo("exa_salvaparcial", 4, true, false, checkParcial.isSelected());
		salvar.adicionaCampo("exa_proibidowebpaciente", 4, true, false, checkWebPaciente.isSelected());
		salvar.adicionaCampo("exa_proibidowebconvenio", 4, true, false, checkWebConvenio.isSelected());
		salvar.adicionaCampo("exa_proibidowebmedico", 4, true, false, checkWebMedico.isSelected());
		salvar.adicionaCampo("exa_proibidowebdestino", 4, true, false, checkWebDestino.isSelected());
		salvar.adicionaCampo("exa_proibidowebfiscal", 4, true, false, checkWebFiscal.isSelected());
		salvar.adicionaCampo("exa_proibidowebresponsavel", 4, true, false, checkWebResponsavel.isSelected());
		salvar.adicionaCampo("exa_proibido", 4, true, false, checkProibido.isSelected());
		salvar.adicionaCampo("exa_autorizacao", 0, true, false, StringUtil.textoDBEscape(autorizacao));
		salvar.adicionaCampo("exa_cabecalhonotificacao", 0, true, false, StringUtil.textoDBEscape(notificacaoCabecalho));
		salvar.adicionaCampo("exa_corponotificacao", 0, true, false, StringUtil.textoDBEscape(notificacaoCorpo));
		// An empty field stores null instead of an empty number.
		salvar.adicionaCampo("exa_qtdeamostras", 2, true, false, !Funcoes.textoVazio(txtAmostras) ? txtAmostras.getText() : null);
		salvar.adicionaCampo("exa_coa", 0, true, false, textCOA.getTextDBEscape());
		salvar.adicionaCampo("exa_soa", 0, true, false, textSOA.getTextDBEscape());
		salvar.adicionaCampo("exa_inmetro", 4, true, false, checkInmetro.isSelected());
		// Any combo item that is not an ObjetoUsuarioAssinatura stores a null signer.
		if (comboUsuarioWeb.getSelectedItem() instanceof ObjetoUsuarioAssinatura) {
		    salvar.adicionaCampo("usr_codassinaweb", 0, true, false, StringUtil.textoDBEscape(((ObjetoUsuarioAssinatura) comboUsuarioWeb.getSelectedItem()).getCodigo()));
		} else {
		    salvar.adicionaCampo("usr_codassinaweb", 0, true, false, null);
		}
		
		salvar.adicionaCampo("exa_importarpdf", 4, true, false, checkImportarPDF.isSelected());
		
		String codigoDespesaTiss = null;
		String codigoMedidaTiss = null;
		// When Serviço is checked, enumDespesaExame and enumMedidaExame must already be set, or
		// this throws a NullPointerException. Unchecked, both TISS codes are stored as null.
		if (checkServico.isSelected()) {
		    codigoDespesaTiss = enumDespesaExame.getCodigo();
		    codigoMedidaTiss = enumMedidaExame.getCodigo();
		}
		salvar.adicionaCampo("exa_servicotiss", 4, true, false, checkServico.isSelected());
		salvar.adicionaCampo("exa_coddespesatiss", 0, true, false, StringUtil.textoDBEscape(codigoDespesaTiss));
		salvar.adicionaCampo("exa_undmedidatiss", 0, true, false, StringUtil.textoDBEscape(codigoMedidaTiss));
		
		
		// Runs after every field has been added, so the auto-copy sees the complete row.
		DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
	}
}
