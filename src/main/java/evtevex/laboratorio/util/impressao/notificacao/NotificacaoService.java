/*
 * Shows, prints or returns exam notification forms, each built from a header layout and a
 * notification body filled with requisition data. Without a requisition the exam's default texts
 * are used. With one, the DAO's per-exam records are loaded and turned by getDadosHash into a
 * field map. The result is then shown in a modal TelaNotificacao, sent to the printer through
 * Documento, or packed into a RetornoNotificacao for the web collection flow. Header lookup falls
 * back from the record's own header to the layout model, and the text from the last dialog is kept
 * in notificacaoPreenchida for the caller to read afterwards.
 */
package evtevex.laboratorio.util.impressao.notificacao;

import static evtevex.comum.Tipos.tipoCor;
import static evtevex.comum.Tipos.tipoEstadoCivil;
import static evtevex.comum.Tipos.tipoLogradouroDescricao;
import static evtevex.comum.Tipos.tipoSexo;
import static evtevex.util.Funcoes.formataData;
import static evtevex.util.Funcoes.getIntervaloParaString;
import static evtevex.util.Funcoes.textoVazio;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.Impressao;
import evtevex.laboratorio.util.impressao.RetornoNotificacao;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JFrame;

import org.postgresql.util.PGInterval;

public class NotificacaoService{
	
	/**
	 * Data access object used for every query and update; each service instance holds its own.
	 */
	private NotificacaoDao dao = new NotificacaoDao();
	
	private String cabecalhoNotificacao;
	
	/**
	 * Text chosen by the last exibirTela call: the edited body when the user pressed Salvar,
	 * otherwise the body that was shown. Stays null until a dialog closes or the setter is used.
	 */
	private String notificacaoPreenchida;
	/**
	 * Desktop entry point: opens its own statement, runs the full visualizar with the web flag off
	 * and closes the statement, so results are read through getNotificacaoPreenchida rather than a
	 * return value.
	 */
	public void visualizar(String filial, 
						   String requisicao, 
						   String codigoExame, 
						   int material,
						   boolean visualizar,
						   String notificacao,
						   String codigoLayout) throws SQLException {
		
		Statement st = Conexao.getStatement();
		visualizar(filial, requisicao, codigoExame, material, visualizar, notificacao, codigoLayout, st, false);
		st.close();
		
	}
	
	/**
	 * Returns a RetornoNotificacao only in the web flow (isColetaWeb). Desktop mode opens dialogs
	 * and returns null, as does a requisition with no non-null record. The caller owns st and must
	 * close it.
	 */
	public RetornoNotificacao visualizar(String filial, 
						   String requisicao, 
						   String codigoExame, 
						   int material,
						   boolean visualizar,
						   String notificacao,
						   String codigoLayout, 
						   Statement st, 
						   boolean isColetaWeb) throws SQLException {
		
		HashMap<String, Object> hash = new HashMap<String, Object>();
		
		// No requisition: build a single synthetic record from the exam's layout row instead of
		// querying requisition data.
		if (textoVazio(requisicao)) {
			
			Hashtable<String, String> exames = dao.getLayoutExame(codigoExame, st);

			String cabecalho = exames.get("cabecalhonotificacao");
			// An exam without its own header falls back to the layout model identified by
			// codigoLayout.
			if(textoVazio(cabecalho)){
				cabecalho = dao.getCabecalhoModelo(codigoLayout, st);
			}
			
			Registro registro = new Registro();
			registro.setValor("cabecalhonotificacao", cabecalho);
			registro.setValor("corponotificacao", notificacao);
			// A blank body argument means the exam's stored body is used.
			if(textoVazio(notificacao)){
				registro.setValor("corponotificacao", exames.get("corponotificacao"));
			}
			registro.setValor("codigoexame", codigoExame);
			registro.setValor("codigomaterial", String.valueOf(material));
			registro.setValor("descricaoexame", exames.get("descricaoexame"));
			registro.setValor("codigolayout", codigoLayout);
			
			// cabecalho is already set above, so this only queries the default branch's model when
			// both earlier lookups gave an empty header.
			String layout = getLayout(registro, st);
			
			// Desktop mode opens the dialog only when a header exists; with no header nothing is
			// shown and null is returned. The synthetic record is shown with a null field map.
			if (!isColetaWeb && !textoVazio(layout)) {

				exibirTela(registro, null, layout, visualizar);

			}else if(isColetaWeb){
				hash = getDadosHash(registro, isColetaWeb);
				String corpoNotificacao = registro.getString("corponotificacao");
				if(!textoVazio(registro.getString("notificacaopreenchida"))) {
					corpoNotificacao = registro.getString("notificacaopreenchida");
				}
				
				RetornoNotificacao retornoNotificacao = new RetornoNotificacao();
				retornoNotificacao.setCabecalho(layout);
				retornoNotificacao.setHashCamposDoBanco(hash);
				
				Digitacao digitacao = new Digitacao();
				
				// When editable, the record's data map and true are passed to carregarCampos;
				// read-only passes neither.
				if(!visualizar) {
					digitacao.carregarCampos(corpoNotificacao,hash, null, null, null, null, true,1 , null, null);
				} else {
					digitacao.carregarCampos(corpoNotificacao,null, null, null, null, null, false, 1, null, null);
				}
				
				retornoNotificacao.setDigitacao(digitacao);
				// The XML of the loaded fields travels back with the header and data map for the
				// web client.
				retornoNotificacao.setXmlNotificacoes(digitacao.getResultadoObj().gerarResultado("resultado", false, true));
				
				return retornoNotificacao;
			}
		} else {
			// Each matching record is processed in list order; desktop mode opens one dialog per
			// record, while the web flow returns after the first non-null record.
			List<Registro> listaRegistro = getRequisicao(filial, requisicao, codigoExame, material, st);
			
			String layout = "";
			for(Registro registro : listaRegistro) {
				
				if(registro != null){
					
					// A supplied notification text overrides the stored body through
					// notificacaopreenchida, which exibirTela and the web branch both prefer over
					// corponotificacao.
					if (!textoVazio(notificacao)){
						registro.setValor("notificacaopreenchida", notificacao);
					}
	
					hash = getDadosHash(registro, isColetaWeb);
	
					// Header lookup here uses the requisition's branch instead of the default
					// branch.
					layout = getLayout(registro, filial, st);
					
					if (!isColetaWeb && !textoVazio(layout)) {
						
						exibirTela(registro, hash, layout, visualizar);
	
					}else if(isColetaWeb){
						
						String corpoNotificacao = registro.getString("corponotificacao");
						if(!textoVazio(registro.getString("notificacaopreenchida"))) {
							corpoNotificacao = registro.getString("notificacaopreenchida");
						}
						
						RetornoNotificacao retornoNotificacao = new RetornoNotificacao();
						retornoNotificacao.setCabecalho(layout);
						retornoNotificacao.setHashCamposDoBanco(hash);
						
						Digitacao digitacao = new Digitacao();
						
						if(!visualizar) {
							digitacao.carregarCampos(corpoNotificacao,hash, null, null, null, null, true, 1, null, null);
						} else {
							digitacao.carregarCampos(corpoNotificacao,null, null, null, null, null, false, 1, null, null);
						}
						
						retornoNotificacao.setDigitacao(digitacao);
						retornoNotificacao.setXmlNotificacoes(digitacao.getResultadoObj().gerarResultado("resultado", false, true));
						
						return retornoNotificacao;
					}
				}
			}
		}
		
		return null;
		
	}
	
	/**
	 * Opens a modal dialog for one record, so setVisible blocks until the user presses Salvar or
	 * confirms Cancelar. The hash may be null for records not tied to a requisition.
	 */
	private String[] exibirTela(Registro registro, HashMap<String, Object> hash, String layout, boolean visualizar){
		
		TelaNotificacao tela = new TelaNotificacao(new JFrame());
		tela.definirTitulo(registro.getString("codigoexame"), registro.getString("descricaoexame"));
		
		String notificacao = registro.getString("corponotificacao");
		if(!textoVazio(registro.getString("notificacaopreenchida"))) {
			notificacao = registro.getString("notificacaopreenchida");
		}
		
		tela.montaNotificacao( notificacao, hash, layout, visualizar);

		tela.getNotificacao();
		// Blocks here until the dialog is disposed; everything below reads its final state.
		tela.setVisible(true);
		
		String[] notificacaoArray = new String[]{tela.getNotificacao()};

		// Saved edits replace the shown text; a cancelled dialog keeps the text it was opened
		// with.
		notificacaoPreenchida = tela.getSalvarNotificacao() ? tela.getNotificacao() : notificacao;
		tela.limparCampos();
		
		return notificacaoArray;
		
	}
	
	/**
	 * Header lookup for records without a requisition branch, using the default branch.
	 */
	private String getLayout(Registro registro, Statement st) throws SQLException{
		
		return getLayout(registro, Variaveis.filialPadrao, st);
		
	}
	
	/**
	 * The record's own header wins; only an empty one triggers the model query for codigolayout in
	 * the given branch.
	 */
	private String getLayout(Registro registro, String filialPadrao, Statement st) throws SQLException {
		String layout = "";

		layout = registro.getString("cabecalhonotificacao");
		if (textoVazio(layout))
			layout = getCabecalhoModelo(registro.getString("codigolayout"), filialPadrao, st);
		
		return layout;

	}
	
	private String getLayoutExame(Registro registro) throws SQLException {
		String layout = "";

		layout = registro.getString("cabecalhonotificacao");
		if (textoVazio(layout))
			layout = getCabecalhoModelo(registro.getString("codigolayout"));

		return layout;

	}
	
	/**
	 * Prints each record of a requisition without ever showing the dialog; does nothing when
	 * requisicao is empty. The dialog object only builds components from the body, header and
	 * field map. A fresh statement is opened and closed per record for the header lookup.
	 */
	public void imprimir(String filial, 
						String requisicao, 
						String codigoExame, 
						int material,
						String notificacao) throws SQLException {
		
		TelaNotificacao tela = new TelaNotificacao(new JFrame());
		
		if (!textoVazio(requisicao)) {
			
			List<Registro> listaRegistro = getRequisicao(filial, requisicao, codigoExame, material);
			
			HashMap<String, Object> hash = new HashMap<String, Object>();
			String layout = "";
			for(Registro registro : listaRegistro) {
				
				if (!textoVazio(notificacao)) {
					registro.setValor("notificacaopreenchida", notificacao);
				}

				hash = getDadosHash(registro, false);
				
				Statement st = Conexao.getStatement();
				layout = getLayout(registro, st);
				Conexao.fecharStatement(st);
				tela.montaNotificacao(notificacao, hash, layout, false);
				
				// Merges the body with the field map into the final text that is printed.
				notificacao = new Resultado(notificacao, hash).getResultado();
				impressao(layout, hash, new String[] { notificacao });
			}	
		} 
		
	}
	
	public void imprimirRequisicao(String filtroExame, Registro reg) {
		Statement st = Conexao.getStatement();
		if (st != null) {
			StringBuilder buf = new StringBuilder();
			
			buf.append(" select " +"\n");
			buf.append("  a.exa_codigo, a.mco_codigo, exr_notificacao ");
			buf.append(" from examerequisicao a " +"\n");
			buf.append(" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo " +"\n");
			buf.append(" left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo " +"\n");
			buf.append(" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo " +"\n");
			buf.append(" left join examesetor set on a.fil_codigo = set.fil_codigo and a.exa_codigo = set.exa_codigo and set.ese_default = true ");
			buf.append(" where a.fil_codigo = ").append(reg.getValor("fil_codigo"));
			buf.append("   and a.req_codigo = ").append(reg.getValor("req_codigo"));
			buf.append("   and a.exr_excluido = false ");
			buf.append("   and a.exr_notificacao <> '' ");
			buf.append("   and a.exr_notificacao is not null ");
			buf.append("   and exr_situacao IN ('").append("C").append("', '").append("I").append("', '").append("E").append("')");
			if (filtroExame != null)
				buf.append("   and ").append(filtroExame);
			buf.append(" order by d.emc_pagina ");
			buf.append("      ,d.emc_ordem ");
			buf.append("      ,a.exa_codigo ");
			buf.append("      ,a.mco_codigo ");

			try {
				
				int index = 0;
				ResultSet res = Conexao.executeQuery(st, buf.toString());
				if (res.first()) {
					do {
						
						String exameCodigo   = res.getString("exa_codigo");
						String notificacao = res.getString("exr_notificacao");
						// A null or non-numeric material code throws here; the catch reports it
						// and the rows after it are not printed.
						int materialCodigo = Integer.parseInt(res.getString("mco_codigo"));
						
						imprimir(reg.getString("fil_codigo"),
								 reg.getString("req_codigo"), 
								 exameCodigo, 
								 materialCodigo,
								 notificacao) ;

					} while (res.next());
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(),
						"FrmImpressaoNotificacaoExame: 553");
			} finally {
				// Closes the statement on success and failure alike.
				Conexao.fecharStatement(st);
			}
		}
	}
	
	/**
	 * Builds a Documento from the header, data map and body text and sends it to the printer named
	 * by the local parameter impressoraNotificacaoExames, matched through
	 * comparaNomeImpressoraReduzido.
	 */
	private void impressao(String layout, HashMap<String, Object> hash, String[] notificacao) {
		
		Documento doc = new Documento();
		
		doc.setSempreReposicionarEntrePaginas(true);
		doc.setDadosBanco(hash);
		doc.setCabecalhoRodape(layout);
		doc.addResultados(null, notificacao);
		
		Impressao imp = new Impressao(evtevex.laboratorio.util.impressao.Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro("impressoraNotificacaoExames")));
		imp.imprimir(doc);
		
	}
	
	/**
	 * Copies the record's columns into a name-to-value map for template filling. Coded columns
	 * (patient sex, street type of patient, insurer or doctor, colour, marital status) become
	 * their descriptions, the age interval becomes text, dataImpressao becomes today's formatted
	 * date, and the rest are copied as they are. Names match case-insensitively, so SEXOPACIENTE
	 * is converted too but keeps its own key. Columns with empty names are skipped.
	 */
	@SuppressWarnings("deprecation")
	private HashMap<String, Object> getDadosHash(Registro registro, boolean isColetaWeb){
		
		HashMap<String, Object> hash = new HashMap<String, Object>();
		for (int i = 0; i <= registro.getQtdeColunas(); i++) {
			String campo = registro.getNomeColuna(i);
			if (!textoVazio(campo)) {
				if (campo.equalsIgnoreCase("sexoPaciente")) {
					hash.put(campo, tipoSexo(registro.getString(campo)));
				} else if (campo.equalsIgnoreCase("tipoLogradouroPaciente") || 
						   campo.equalsIgnoreCase("tipoLogradouroConvenio") ||
						   campo.equalsIgnoreCase("tipoLogradouroMedico")) {
					hash.put(campo, tipoLogradouroDescricao(registro.getString(campo)));
				} else if (campo.equalsIgnoreCase("corPaciente")) {
					hash.put(campo, tipoCor(registro.getString(campo)));
				} else if (campo.equalsIgnoreCase("estadoCivilPaciente")) {
					hash.put(campo, tipoEstadoCivil(registro.getString(campo)));
				} else if (campo.equalsIgnoreCase("idadeRequisicaoPaciente")) {

					hash.put(campo, getIntervaloParaString((PGInterval) registro.getValor("idadeRequisicaoPaciente"),null));
				} else if (campo.equalsIgnoreCase("dataImpressao")) {
					// Desktop printing takes the date from Funcoes.getDataServidor; the web flow
					// uses this JVM's own clock.
					if(!isColetaWeb){
						hash.put(campo, formataData(Funcoes.getDataServidor()));	
					} else {
						hash.put(campo, formataData(new Date()));
					}
					
				} else {
					hash.put(campo, registro.getValor(campo));
				}
			}
		}
		
		// dataAtual is always added as a raw Date, overwriting any column of that exact name.
		hash.put("dataAtual", new Date());
		return hash;
		
	}
	
	/**
	 * Opens and closes its own statement around the DAO query.
	 */
	public List<Registro> getRequisicao(String filial, String requisicao, String codigoExame, int material) throws SQLException{
		Statement st = Conexao.getStatement();
		List<Registro> listaRegistro = dao.getRequisicao(filial, requisicao, codigoExame, material, st);
		st.close();
		return listaRegistro;
		
	}
	
	public List<Registro> getRequisicao(String filial, String requisicao, String codigoExame, int material, Statement st) throws SQLException{
		
		return dao.getRequisicao(filial, requisicao, codigoExame, material, st);
		
	}
	
	/**
	 * Opens its own statement and looks up the model header without a branch argument.
	 */
	public String getCabecalhoModelo(String codigoLayout) throws SQLException{
		
		Statement st = Conexao.getStatement();
		String retorno = dao.getCabecalhoModelo(codigoLayout, st);
		Conexao.fecharStatement(st);
		return retorno;
		
	}
	
	public String getCabecalhoModelo(String codigoLayout, String filialPadrao,  Statement st) throws SQLException{
		
		return dao.getCabecalhoModelo(codigoLayout, filialPadrao, st);
		
	}
	
	public Hashtable getPesquisaNotificacao(String codigo) throws Exception{
		
		return  dao.getPesquisaNotificacao(codigo);
		
	}
	
	public String getNotificacaoPreenchida() {
		return notificacaoPreenchida;
	}

	public void setNotificacaoPreenchida(String notificacaoPreenchida) {
		this.notificacaoPreenchida = notificacaoPreenchida;
	}

	public void atualizarExameRequisicao(String codigoFilial,  String codigoRequisicao, 	String codigoExame, int codigoMaterial,  String notificacaoPreenchida) throws SQLException {
		dao.atualizarExameRequisicao(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial, notificacaoPreenchida);
	}
}
