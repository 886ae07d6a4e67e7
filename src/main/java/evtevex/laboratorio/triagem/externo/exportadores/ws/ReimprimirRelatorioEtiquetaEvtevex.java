/*
 * Reprints external-lab labels and the lot report through the Evtevex web service. The first two
 * label overloads find the service client with UtilEvtevex.pegaServidor and read the branch and
 * convênio from the lab's configuration XML to build the access key. They then ask the service for
 * a lot's labels, join them after StringUtil.arrumaEtiqueta and send the text to a thermal
 * printer, putting the printed bytes into the returned RetornoImpressaoEtiquetas. The report
 * method instead fetches a report model from the service and prints it with
 * UtilEvtevex.imprimirRelatorio.
 */
package evtevex.laboratorio.triagem.externo.exportadores.ws;

import evtevex.apoio.servidorws.Apoiado;
import evtevex.apoio.servidorws.WSCliente;
import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.ReimpressaoRelatorioEtiqueta;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.evtevex.ConfiguradorProtocoloEvtevex;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.math.RoundingMode;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ReimprimirRelatorioEtiquetaEvtevex implements ReimpressaoRelatorioEtiqueta {
	
	@Override
	public RetornoImpressaoEtiquetas reimprimirEtiquetas(String codLabExterno, String numeroLote, String codigoConvenio, String configuracaoLabExterno, 
			Statement st, int digitosTuboFilial, int digitosTuboRequisicao, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular,
			String impressoraEtqColeta, String filial) {
		// The same object collects web messages and the printed labels, and it is returned on
		// every path; it comes back without labels when the service or the configuration is
		// missing.
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		try{
			WSCliente ws = UtilEvtevex.pegaServidor(st, Integer.parseInt(codLabExterno), isColetaWeb, retorno, filial);
			if(Funcoes.textoVazio(configuracaoLabExterno) || ws == null)
				return retorno;
			
			Registro registro = ConfiguradorProtocoloEvtevex.xmlToRegistro(configuracaoLabExterno);
			
			ParametroSet param = new ParametroSet();
			// The convênio in the key comes from the configuration XML, not from the
			// codigoConvenio argument; a non-integer filialSelecionada, codigoConvenio or
			// numeroLote throws and ends in the catch block.
			param.setString("chave", new Apoiado(Integer.parseInt(registro.getString("filialSelecionada")),Variaveis.tipoFilialPadrao, Integer.parseInt(registro.getString("codigoConvenio"))).getChave());
			param.setInt("lote", Integer.parseInt(numeroLote));
			ParametroSet paramRet = ws.executaAcao("getEtiquetas", param);
			StringBuilder etiquetas = new StringBuilder();
			// A missing etiquetas list is treated like an empty one and leads to the no-labels
			// notice.
			if(paramRet.getList("etiquetas") != null)
				for(String et : paramRet.getList("etiquetas"))
					etiquetas.append(StringUtil.arrumaEtiqueta(et));
			
			if(Funcoes.textoVazio(etiquetas.toString())){
				String texto = "Não há etiquetas para impressão.";
				// For web collection the notice is added to the return object; otherwise a warning
				// dialog is shown over the main window.
				if (isColetaWeb)
					UtilExportadores.adicionarMensagemRetorno(texto, "Evtevex", retorno);
				else
					Funcoes.mensagem(Laboratorio.getInstancia(), texto, Funcoes.MENSAGEM_AVISO);
					
				return retorno;
			}
			
			// The caller's printer name is used here, while the overload with exam and material
			// filters reads the printer from the local parameters.
			ImpressaoTermica termica = new ImpressaoTermica(impressoraEtqColeta, isColetaWeb);
			List<byte[]> etq = new ArrayList<>();
			// All labels are printed in one call, so the list always holds a single byte array.
			etq.add(termica.imprimirDireto(etiquetas.toString(), true, st, isColetaWeb, arquivar, anular));
			
			Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
			// Keyed "evtevex" in lowercase, while the overload with exam and material filters uses
			// "Evtevex"; readers of the map must match the case.
			etiquetasLab.put("evtevex", etq);
			retorno.setEtiquetasLabExterno(etiquetasLab);
			return retorno;
		}catch(Exception ex){
			// Errors follow the same split as the notice: a web message goes into the return
			// object, or else an error dialog shows the stack trace.
			if (isColetaWeb)
				UtilExportadores.adicionarMensagemRetorno(ex.getMessage(), "Evtevex", retorno);
			else
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "ReimprimirRelatorioEtiquetaEvtevex");
			return retorno;
		}
	}
	
	@SuppressWarnings("unused")
	private String getExamesLote(String codigoLote, String laboratorioExterno) {
		StringBuilder buf = new StringBuilder("select a.fil_kodigo, a.exa_codigo, a.mco_codigo, b.mco_abreviatura, c.exa_descricao ");
		buf.append("from loteexternoexamerequisicao a ");
		buf.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
		buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
		buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
		buf.append("where a.fil_codigo = " + Variaveis.filialPadrao);
		buf.append(" and d.lae_codigo = " + laboratorioExterno);
		buf.append(" and a.lex_codigo = " +codigoLote);
		
		return null;
	}
	
	@Override
	public void reimprimirRelatorio(String codLabExterno, String numeroLote, String codigoConvenio, String configuracaoLabExterno) {
		// The method opens its own Statement and always closes it in finally, so nothing this call
		// creates may keep using it afterwards.
		Statement st = Conexao.getStatement();
		try{
			// This path is desktop-only: no return object is passed, and the default branch is
			// used both for the server lookup and for the configuration XML. That XML is fetched
			// with UtilExportadores.getXMLConfiguracaoProtocolo rather than taken from the
			// configuracaoLabExterno argument.
			WSCliente ws = UtilEvtevex.pegaServidor(st, Integer.parseInt(codLabExterno), false, null, Variaveis.filialPadrao);
			String xml = UtilExportadores.getXMLConfiguracaoProtocolo(st, Integer.parseInt(codLabExterno), Variaveis.filialPadrao);
			if(Funcoes.textoVazio(xml) || ws == null)
				return;
			
			Registro registro = ConfiguradorProtocoloEvtevex.xmlToRegistro(xml);
			ParametroSet paramRet = new ParametroSet();
			paramRet = ws.executaAcao("getModeloRelatorio");
			// The model arrives as XML text and is converted to plain text before the lot is
			// printed with the branch and convênio from the configuration.
			String modelo = paramRet.getString("relatorio");
			UtilEvtevex.imprimirRelatorio(st, StringUtil.xmlToTexto(modelo), numeroLote, registro.getString("filialSelecionada"), registro.getString("codigoConvenio"), codLabExterno);
		}catch(Exception ex){
			// Any failure only shows an error dialog, since the method returns nothing through
			// which to report it.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "ReimprimirRelatorioEtiquetaEvtevex");
		}finally{
			Conexao.fecharStatement(st);
		}
	}

	@Override
	public RetornoImpressaoEtiquetas reimprimirEtiquetas(String codLabExterno, String numeroLote, String codigoConvenio,
			String configuracaoLabExterno, String exames, String materiais, Statement st, int digitosTuboFilial,
			int digitosTuboRequisicao, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular,
			String impressoraEtqColeta, String filial) {
		RetornoImpressaoEtiquetas retorno = new RetornoImpressaoEtiquetas();
		try{
			WSCliente ws = UtilEvtevex.pegaServidor(st, Integer.parseInt(codLabExterno), isColetaWeb, retorno, filial);
			if(Funcoes.textoVazio(configuracaoLabExterno) || ws == null)
				return retorno;
			
			Registro registro = ConfiguradorProtocoloEvtevex.xmlToRegistro(configuracaoLabExterno);
			
			ParametroSet param = new ParametroSet();
			param.setString("chave", new Apoiado(Integer.parseInt(registro.getString("filialSelecionada")),Variaveis.tipoFilialPadrao, Integer.parseInt(registro.getString("codigoConvenio"))).getChave());
			param.setInt("lote", Integer.parseInt(numeroLote));
			// The exam and material lists are passed to the service unchanged, as the strings
			// given.
			param.setString("listaExames", exames);
			param.setString("listaMateriais", materiais);
			ParametroSet paramRet = ws.executaAcao("getEtiquetas", param);
			StringBuilder etiquetas = new StringBuilder();
			if(paramRet.getList("etiquetas") != null)
				for(String et : paramRet.getList("etiquetas"))
					etiquetas.append(StringUtil.arrumaEtiqueta(et));
			
			if(!Funcoes.textoVazio(etiquetas.toString())){
				// This ignores the impressoraEtqColeta argument and prints on the printer from the
				// local parameter of the same name.
				ImpressaoTermica termica = new ImpressaoTermica(ParametrosLocais.getParametro("impressoraEtqColeta"), isColetaWeb);
				List<byte[]> etq = new ArrayList<>();
				etq.add(termica.imprimirDireto(etiquetas.toString(), true, st, isColetaWeb, arquivar, anular));
				Map<String, List<byte[]>> etiquetasLab = new HashMap<>();
				etiquetasLab.put("Evtevex", etq);
				retorno.setEtiquetasLabExterno(etiquetasLab);
			}
			else
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não há etiquetas para impressão", Funcoes.MENSAGEM_AVISO);
		}
		catch (Exception ex) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "ReimprimirRelatorioEtiquetaEvtevex");
		}
		// It is returned on every path, and after an error it carries only what was set before the
		// failure.
		return retorno;
	}

	@Override
	public RetornoImpressaoEtiquetas reimprimirEtiquetas(String codigoRequisicao, String codigoFilial, List<Registro> exames, Statement st, Statement st2, Statement st3, Statement st4,
			int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular, String impressoraEtqColeta,
			int agruparInterface, boolean agruparGuiasInterface, String login, ImpressorasLabExterno impressoras, String imprimirEtqTriagemSemMaterial, boolean imprimirEtqColetaSemMaterial,
			boolean imprimirEtqColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde, String tipoExportacaoInterface, int codigoLayout, String tamanhoNomeImpressoras, String[] impressorasLocais,
			String cabecalhoEtq, int exportacaoInterface, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao, String tipoEtqSoroteca, int casasPrecoExame,
			RoundingMode arredondamentoPrecoExame, Protocolo protocolo, String respostaColetaWeb, Statement stEstorno, String filial) {
		return null;
	}
	
}
