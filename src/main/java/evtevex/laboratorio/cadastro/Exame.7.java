package evtevex.laboratorio.cadastro;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.configurador.DialogoConfigurador;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.notificacao.NotificacaoService;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import javax.swing.JFrame;

@SuppressWarnings({"PMD.UnusedPrivateMethod", "PMD.AvoidDuplicateLiterals"})
public class Exame extends FrmCadPadrao implements ActionListener {

	private String notificacaoCorpo = "";
	private String notificacaoCabecalho = "";
	
	TTextField txtCodigo = new TTextField(5);
	private ExameService exameService = null;
	
	// Finds the exam picked by pesquisaAutorizacao and loads its notification. It returns null
	// when nothing is picked or the code is empty. As a side effect it always overwrites
	// notificacaoCabecalho when a notification is found. Errors are shown to the user, not thrown.
	private Hashtable<String, String> getDadosNotificacao () {
		NotificacaoService notificacaoService = new NotificacaoService();
		Hashtable resultado = pesquisaAutorizacao();
		Hashtable notificacao = null;
		String codigo = "";
		try {
			if(resultado != null)
				codigo = StringUtil.textoDBEscape((String)resultado.get("exa_codigo"));
			if(!Funcoes.textoVazio(codigo)) {
				notificacao = notificacaoService.getPesquisaNotificacao(codigo);
				notificacaoCabecalho = (String)notificacao.get("cabecalho");
			}
		} catch (Exception e) {
			Funcoes.mensagem(this, e.getMessage(), 1);
		}
		return notificacao;
	}
	
	private void copiarCorpoNotificacao() {
		Hashtable notificacao = getDadosNotificacao();
		// getDadosNotificacao has already replaced the header too, so copying the body also brings
		// the other exam's header.
		notificacaoCorpo = (String)notificacao.get("corpo");
	}

	private void copiarCabecalhoNotificacao() {
		Hashtable notificacao = getDadosNotificacao();
		notificacaoCabecalho = (String)notificacao.get("cabecalho");
	}
	
	private void getDialogoConfigurador(boolean isCabecalho) {

		// Header mode edits notificacaoCabecalho and body mode edits notificacaoCorpo. An empty
		// layout is passed to the dialog as "".
		String layout = isCabecalho ? notificacaoCabecalho : notificacaoCorpo;
		  
		if (Funcoes.textoVazio(layout)) {
		  layout = "";
		}
		  
		DialogoConfigurador configurador = null;
		  
		// The dialog needs a Frame owner, so the cast is made only after the JFrame check.
		if(getTopLevelAncestor() instanceof JFrame) {
		  configurador = new DialogoConfigurador((Frame)getTopLevelAncestor(),"Configurando notificação", true, false);
		  configurador.setTitle("Configurando notificação");
		}		  
		  
		// The configuration type is 1 for the header and 0 for the body.
		configurador.setTipoConfiguracao(isCabecalho ? 1 : 0);
		configurador.setCamposBanco(Impressao.CAMPOS_NOTIFICACAO);
		
		if(!isCabecalho) {
			// The body is laid out against the page attributes of the header. When this exam has
			// no header yet, the model header from the service is used. If that lookup fails, the
			// message is shown and the header stays empty.
			String cabecalho = notificacaoCabecalho;
			if(Funcoes.textoVazio(cabecalho)) {
				try {
					cabecalho = exameService.getCabecalhoModeloNotificacao();
				} catch (SQLException e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível obter o cabeçalho da notificação"
							, e.getStackTrace(), "Exame");
				}
			}
			configurador.setAtributosDaPagina(cabecalho);
		}
		
		configurador.setAtributos(layout);		  
		configurador.setVisible(true);
		
		// The fields change only when the user confirms and the dialog holds a configuration.
		// Otherwise the previous layout is kept.
		if(configurador.ok() && configurador.contemConfiguracao()){
			if (isCabecalho) {
				notificacaoCabecalho = configurador.getAtributos();
			} else {
				notificacaoCorpo = configurador.getAtributos();
			}
		}
		  
	}
	
	/** 
	* @param exa1 = EXA_CODIGO DO EXAME 
	* @param mat1 = MCO_CODIGO DO MATERIAL 
	* Usa "recipcoleta" quando o agrupamento é por coleta, senão "reciptriagem".
	* @return retorna o código do recipiente para o exame e o material passado 
	* @throws SQLException
	*/

	private String getCodigoRecipiente(String exa1, int mat1) throws SQLException {
		if(isAgruparPorColeta()) {
			return new ExameService().getCodigoRecipiente(Variaveis.filialPadrao, exa1, mat1, "recipcoleta");
		}
		return new ExameService().getCodigoRecipiente(Variaveis.filialPadrao, exa1, mat1, "reciptriagem");
	}
	
	private boolean isAgruparPorColeta() {
		// Only the value 0 groups by collection. Any other value uses triage.
		return ParametrosGerais.getAgruparInterface() == 0;
	}
	
	// Filial and material are appended unquoted, so they must be numeric text. The exam code is
	// escaped and compared case-insensitively. Rows are appended to dados; the caller owns st.
	private void buscaDadosTabelasPrecos(String filial,String exame,String material,Statement st,DadosModelo dados, boolean isCopiandoExame) throws SQLException {

		StringBuilder buf = new StringBuilder();

		if (ParametrosGerais.getPrecoMetodologia()) {
			buf.append(" select aux.tpe_codigo ");
			buf.append("		,NULLIF(dtm.dtm_codamb, '') as dtp_codamb ");
			// A value set for the methodology wins over the generic table value, and either falls
			// back to 0. The porte and its value follow the same order.
			buf.append("		,COALESCE(dtm.dtm_valor, dtp.dtp_valor, 0) as dtp_valor ");
			buf.append("		,aux.tpe_descricao ");
			buf.append("		,aux.tpe_moeda ");
			buf.append("		,COALESCE(dtm.dtm_proibido, dtp.dtp_proibido) as dtp_proibido ");
			buf.append("		,COALESCE(dtm.dtm_percentual, dtp.dtp_percentual, 0) as dtp_percentual ");
			buf.append("		,COALESCE(tpp.tpp_porte, tpp2.tpp_porte) as tpp_porte ");
			buf.append("		,COALESCE(tpp.tpp_valor, tpp2.tpp_valor, 0) as tpp_valor ");
			buf.append("		,aux.tpe_tipocbhpm ");
			buf.append("		,aux.met_codigo ");
			buf.append("		,aux.met_descricao ");
			buf.append("		,COALESCE(aux.tpe_uco, 0) as tpe_uco ");
			buf.append("    from (select distinct tpe.fil_codigo ");
			buf.append("		        ,tpe.tpe_codigo ");
			buf.append("		        ,tpe.tpe_descricao ");
			buf.append("		        ,tpe.tpe_moeda ");
			buf.append("		        ,tpe.tpe_tipocbhpm ");
			buf.append("		        ,elm.met_codigo ");
			buf.append("		        ,met.met_descricao ");
			buf.append("		        ,emc.exa_codigo ");
			buf.append("		        ,emc.mco_codigo ");
			buf.append("		        ,tpe.tpe_uco ");
			buf.append("	        from exames exa ");
			buf.append("	        join examematcoleta emc on exa.fil_codigo = emc.fil_codigo and exa.exa_codigo = emc.exa_codigo ");
			buf.append("	        join examelayoutmetodo elm on emc.fil_codigo = elm.fil_codigo and emc.exa_codigo = elm.exa_codigo and emc.mco_codigo = elm.mco_codigo ");
			buf.append("	        join metodologia met on elm.fil_codigo = met.fil_codigo and elm.met_codigo = met.met_codigo ");
			// The cross join gives one row per price table and methodology even when no detail row
			// exists. The left joins then fill in values or the defaults.
			buf.append("           cross join tabelaprecoexames tpe ");
			buf.append("           where emc.fil_codigo = ").append(filial);
			buf.append("             and upper(emc.exa_codigo) = upper(").append(StringUtil.textoDBEscape(exame)).append(") ");
			buf.append("             and emc.mco_codigo = ").append(material);
			buf.append("           order by tpe.tpe_codigo ");
			buf.append("           		   ,met.met_descricao) aux ");
			buf.append("	left join detalhetabelaprecometodologia dtm on aux.fil_codigo = dtm.fil_codigo and aux.tpe_codigo = dtm.tpe_codigo and aux.met_codigo = dtm.met_codigo and aux.exa_codigo = dtm.exa_codigo and aux.mco_codigo = dtm.mco_codigo ");
			buf.append("    left join detalhetabelapreco dtp on aux.fil_codigo = dtp.fil_codigo and aux.tpe_codigo = dtp.tpe_codigo and aux.exa_codigo = dtp.exa_codigo and aux.mco_codigo = dtp.mco_codigo ");
			buf.append("	left join tabelaprecoexamesporte tpp on dtm.fil_codigo = tpp.fil_codigo and dtm.tpe_codigo = tpp.tpe_codigo and dtm.tpp_porte = tpp.tpp_porte ");
			buf.append("    left join tabelaprecoexamesporte tpp2 on dtp.fil_codigo = tpp2.fil_codigo and dtp.tpe_codigo = tpp2.tpe_codigo and dtp.tpp_porte = tpp2.tpp_porte ");
			buf.append("   where aux.fil_codigo = ").append(filial);
			buf.append("     and upper(aux.exa_codigo) = upper(").append(StringUtil.textoDBEscape(exame)).append(") ");
			buf.append("     and aux.mco_codigo = ").append(material);
		} else {
			buf.append(" select a.tpe_codigo ");
			buf.append("		,a.dtp_codamb ");
			buf.append("		,COALESCE(a.dtp_valor, 0) as dtp_valor ");
			buf.append("		,b.tpe_descricao ");
			buf.append("		,b.tpe_moeda ");
			buf.append("		,a.dtp_proibido ");
			buf.append("		,COALESCE(a.dtp_percentual, 0) as dtp_percentual ");
			buf.append("		,a.tpp_porte ");
			buf.append("		,COALESCE(p.tpp_valor, 0) as tpp_valor ");
			buf.append("		,b.tpe_tipocbhpm ");
			// Without methodology pricing, only tables with a detail row for the exam appear, and
			// the methodology columns are null.
			buf.append("		,null as met_codigo ");
			buf.append("		,null as met_descricao ");
			buf.append("		,COALESCE(b.tpe_uco, 0) as tpe_uco ");
			buf.append("	from detalhetabelapreco a ");
			buf.append("	left join tabelaprecoexames b on a.fil_codigo = b.fil_codigo and a.tpe_codigo=b.tpe_codigo ");
			buf.append("	left join tabelaprecoexamesporte p on a.fil_codigo = p.fil_codigo and a.tpe_codigo=p.tpe_codigo and a.tpp_porte=p.tpp_porte ");
			buf.append("   where a.fil_codigo = ").append(filial);
			buf.append("     and upper(a.exa_codigo) = upper(").append(StringUtil.textoDBEscape(exame)).append(") ");
			buf.append("     and a.mco_codigo = ").append(material);
		}

		ResultSet rsPreco = Conexao.executeQuery(st, buf.toString());

		if (rsPreco != null) {
			while(rsPreco.next()) {
				dados.addPrecos(
					rsPreco.getInt("tpe_codigo")
					,rsPreco.getString("tpe_descricao")
					,rsPreco.getString("dtp_codamb")
					,rsPreco.getBigDecimal("dtp_valor")
					,rsPreco.getString("tpe_moeda")
					,rsPreco.getBoolean("dtp_proibido")
					,rsPreco.getBigDecimal("dtp_percentual")
					,rsPreco.getString("tpp_porte")
					,rsPreco.getBigDecimal("tpp_valor")
					,rsPreco.getBoolean("tpe_tipocbhpm")
					,rsPreco.getString("met_codigo") == null ? null : Integer.valueOf(rsPreco.getInt("met_codigo"))
					,rsPreco.getString("met_descricao") == null ? null : rsPreco.getString("met_descricao")
					,rsPreco.getBigDecimal("tpe_uco")
					,isCopiandoExame
				);
			}
		}

		// Only the result set is closed; the statement belongs to the caller.
		if (rsPreco != null) {
			rsPreco.close();
		}

	}

	@Override
	public void defineAcessos() {
		setModuloAcesso(getModuloAcesso());
		// Long.parseLong drops the leading zero, so "0101901101" becomes 101901101.
		setModuloInsere(Long.parseLong("0101901101"));
		setModuloEdita(Long.parseLong("0101901102"));
		setModuloApaga(Long.parseLong("0101901103"));
	}

	private boolean pesquisar() {
		// The code field is filled only when a row is chosen. Focus returns to it either way.
		Hashtable resultado = Pesquisas.exameAMBSetor(getTopLevelAncestor(),false,false);
		boolean retorno = resultado != null;

		if(retorno) {
			txtCodigo.setText(resultado.get("exa_codigo").toString());
		}
		txtCodigo.requestFocus();
		return retorno;
	}

	private String pesquisarCopia() {
		String retorno = "";
		// Returns "" when the search is cancelled.
		Hashtable resultado = Pesquisas.exame(getTopLevelAncestor(),false,false);
		if(resultado != null) {
			retorno = resultado.get("exa_codigo").toString();
		}
		return retorno;
	}

	@Override
	public void cancelar() {
		// Answer 0 confirms. Status 1 is query mode.
		if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", 4) == 0) {
			limparCampos();
			setStatus(1);
			controlaCampos();
		}
	}

	@Override
	public void editar() {
		limparCampos();
		if(pesquisar()) {
			// Status 3 marks editing an existing record; novo uses 2 for a new one.
			setStatus(3);
			controlaCampos();
			txtCodigo.grabFocus();
		}
	}

	@Override
	@SuppressWarnings("PMD.CloseResource")
	public void excluir() {
		limparCampos();
		if(pesquisar()) {
			if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", 4) == 0) {
				Statement statement = Conexao.getStatement();
				try {
					StringBuilder buf = new StringBuilder("select exa_codigo from filiaisexamesexportar where fil_codigo = ");
					buf.append(Variaveis.filialPadrao);
					buf.append(" and exa_codigo = ").append(txtCodigo.getTextDBEscape());
					if (statement != null) {
						ResultSet rs = Conexao.executeQuery(statement, buf);
						if (rs.next()) {
							// Answer 1 aborts the deletion. The return skips the form reset at the
							// end.
							if(Funcoes.mensagem(this, "O exame faz parte de uma exportação entre filiais, deseja continuar e remover o exame da exportação?", 4) == 1) {
								Conexao.fecharStatement(statement);
								return;
							}
						}
					}
					//volta ao modo de consulta
					setStatus(1);
					//controla visibilidade dos campos
					controlaCampos();
					if (statement != null) {
						// The export row is removed before the exam itself, each replicated by
						// gravaAutoCopia according to the copy parameter.
						SalvaDados salvar = new SalvaDados("filiaisexamesexportar", 1);
						// getTextDBEscape values are used without added quotes in the queries
						// above, so quoting is turned off here.
						salvar.setAdicionarAspasSimplesString(false);
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("exa_codigo", 0, false, true, txtCodigo.getTextDBEscape());
						DBUtil.gravaAutoCopia(statement, salvar, "fil_codigo", ParametrosGerais.getCopiaExame());
						salvar.limpar();
						salvar.setTabela("exames");
						salvar.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						salvar.adicionaCampo("exa_codigo", 0, false, true, txtCodigo.getTextDBEscape());
						DBUtil.gravaAutoCopia(statement,salvar,"fil_codigo",ParametrosGerais.getCopiaExame());
						// Alternating key and value pairs that identify the exam for the web
						// export.
						String comando[] = new String[]{"codigoBase",Variaveis.codigoBaseWeb,"codigoExame",txtCodigo.getText()};
						if (Variaveis.exportarWebFilial) {
							DBUtil.insereExportaWeb(statement,"exames","D",ParametrosGerais.getCopiaExame(),comando);
						}
						DBUtil.gravaAutoCopiaWeb("exames",Variaveis.filialPadrao,ParametrosGerais.getCopiaExame(),statement,comando,1,"D", true);
						Util.gravaExclusaoExame(statement, txtCodigo.getText().trim());
						// arquivaSQL runs only after every step succeeded. Any exception goes to
						// anulaSQL instead.
						Conexao.arquivaSQL();
					}
				} catch(Exception ex) {
					try {
						Conexao.anulaSQL();
						ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Exame");
					} catch (Exception e){}
				} finally {
					Conexao.fecharStatement(statement);
				}
			}
		}
		setStatus(1);
		limparCampos();
	}

	@Override
	public void fechar() {
		// In query mode the form closes at once. Otherwise it closes only on answer 0.
		if (getStatus() == 1 || Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", 4) == 0) {
			setVisible(false);
		}
	}

	@Override
	public void novo() {
		limparCampos();
		setStatus(2);
		controlaCampos();
		txtCodigo.grabFocus();
	}

}
