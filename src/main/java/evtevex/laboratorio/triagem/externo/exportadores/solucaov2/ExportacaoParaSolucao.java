/*
 * Writes the XML lot for the Solução V2 external lab, either as an export file or for web service
 * sending, using the Alvaro exporter's inherited xml writer and helpers. geraXmlLote opens the
 * root tag and the entidade tag, writes each patient and doctor once, and passes every requisition
 * that has exams to escreverSolicitacao. It then closes the tags in reverse order.
 * escreveTagAmostra groups exams into amostra tags by material, or opens one tag per time point
 * for timed exams, and returns the material now open. carregarExamesAlvaro and getIdentificacao
 * read each exam's stored XML and build the sample identifier.
 */
package evtevex.laboratorio.triagem.externo.exportadores.solucaov2;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.ExameMaterialAlvaro;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaAlvaro;
import evtevex.laboratorio.triagem.externo.exportadores.UtilExportadores;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.alvaro.LinhaResultado;
import evtevex.laboratorio.util.parsers.solucaov2.ExameSolucao;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExportacaoParaSolucao extends ExportacaoParaAlvaro{

	public ExportacaoParaSolucao(){
		// The text passed to the parent describes the *.xml files this exporter produces.
		super("Arquivo de exportação Solução V2 (*.xml)");
	}

	@Override
	public String escreveTagAmostra(Registro r, boolean isNovaAmostra,Boolean enviarLoteWebService, Map<String, String> atributos, String material,
			Statement st,Map<String, String> identificacaoTemp,Registro e, boolean enviarExameUrgente, boolean isAgruparGuiasInterface, int digitosTuboFilial
			, int digitosTuboRequisicao, int digitosTuboTubo) throws SQLException {
		ExameSolucao exa = new ExameSolucao(e.getString("ele_xmllabexterno"));
		// The first REGIAO_COLETA whose selecionado is "true" replaces the material on both the
		// parsed exam and the record. The later grouping and tags therefore use the collection
		// region instead of the original material.
		String regColeta=StringUtil.getValor(e.getString("ele_xmllabexterno"),"REGIOES_COLETA");
		if(!Funcoes.textoVazio(regColeta)) {
			String[] regioes=StringUtil.getValores(regColeta, "REGIAO_COLETA");
			for(String regiao:regioes) {
				if(StringUtil.getValor(regiao, "selecionado").equals("true")) {
					String regiaoColeta=StringUtil.getValor(regiao,"CD_REGIAO_COLETA");
					exa.setMaterial(regiaoColeta);
					e.setValor("material", regiaoColeta);
					break;
				}
			}
		}
		boolean temTempo=false;
		// Either the global parameter or a per-requisition check turns on multi-guide grouping,
		// which skips the identificacao and descricao lookups below.
		boolean agruparMultiguias=ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), e.getString("fil_codigo"), e.getString("req_codigo"));		
		if(exa.getLinhasResultado().size()>0)
		{
			// Each time value on a result line gets its own amostra tag with the exam written
			// inside it. For example, tempos 0 and 30 produce descriptions "0min." and "30min."
			// and two separate amostra tags.
			for(LinhaResultado l:exa.getLinhasResultado()) {
				if(l.getTempos().isEmpty()) {
					continue;
				}
				temTempo=true;
				for(String tempo:l.getTempos()) {
					// An amostra left open by the previous tag or call is closed first, so amostra
					// tags are never nested.
					if(xml.ultimaTag().equalsIgnoreCase("amostra")) {
						xml.fecharTag("amostra");
					}
					String descricao=tempo+"min.";
					atributos.clear();
					atributos.put("material", e.getString("material"));
					atributos.put("descricao", descricao);
					if (enviarLoteWebService) {		
						atributos.put("identificacao", e.getString("exr_codigoapoiado"));
						if(!agruparMultiguias) {
							// Because descricao always holds the time text here, the lookup below
							// runs only when exr_codigoapoiado is empty.
							if (Funcoes.textoVazio(atributos.get("identificacao")) || Funcoes.textoVazio(atributos.get("descricao"))) {
								// The lookup searches the Alvaro-protocol labs of the branch
								// across every guide of the requisition. It stops at the first
								// guide whose matching exam has a non-empty exr_codigoapoiado,
								// also taking that row's rec_descricao.
								LaboratorioExterno[] labs = LaboratorioExterno.getDescricoes(st, false,e.getString("fil_codigo"));
								for (LaboratorioExterno laboratorioExterno : labs) {
									if (laboratorioExterno.protocolo.equals(Protocolo.Alvaro)) {
										Integer[] mulIntegers = RecepcaoUtil.verificaMultiGuias(e.getString("fil_codigo"),e.getString("req_codigo"),true);
										for (Integer guia : mulIntegers) {										
											ResultSet examesRegistros = UtilExportadores.selecionaExames(e.getString("fil_codigo"), guia.toString(), null, st, laboratorioExterno,true);
											while (examesRegistros.next()) {												
												if (examesRegistros.getString("exa_codigo").equalsIgnoreCase(e.getString("exa_codigo"))) {
													atributos.put("identificacao", examesRegistros.getString("exr_codigoapoiado"));
													atributos.put("descricao", examesRegistros.getString("rec_descricao"));
													break;
												}
											}
											if (!Funcoes.textoVazio(atributos.get("identificacao"))) {
												break;
											}
										}
									}
								}
							}			
							// The fallback identifier is built from r, not from the exam record e.
							if (Funcoes.textoVazio(atributos.get("identificacao"))) {
								atributos.put("identificacao", getIdentificacao(r, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo));
							}
							if (Funcoes.textoVazio(atributos.get("descricao"))) {
								atributos.put("descricao", "Não Informado");
							}
							if (isNovaAmostra) {
								atributos.put("novaAmostra", "true");
							}
						}
						if(!Funcoes.textoVazio(descricao)) {
							xml.abrirTag("amostra", atributos);
						}
					} else {
						xml.abrirTag("amostra", atributos);
					}
					
					if (isNovaAmostra) {
						escreverExameXMLInsercao(e);
					} else {
						escreverExameXML(e,enviarLoteWebService, false, st);	
					}
				}
			}
			// A timed exam has already been written under its own tags. The incoming material is
			// returned unchanged, and identificacaoTemp is not updated for it.
			if(temTempo) {
				return material;
			}
		}
		// A new amostra is opened only when the material differs from the one passed in, compared
		// ignoring case. For example, "SORO" followed by "soro" keeps the exam in the tag already
		// open.
		if(!e.getString("material").equalsIgnoreCase(material)) {
			if(xml.ultimaTag().equalsIgnoreCase("amostra")) {
				xml.fecharTag("amostra");
			}
			atributos.clear();
			atributos.put("material", e.getString("material"));
			if(!agruparMultiguias) {
				// Here the emptiness test reads the identificacao and descricao fields of the
				// record e, not the attributes being built.
				if (Funcoes.textoVazio(e.getString("identificacao")) || Funcoes.textoVazio(e.getString("descricao"))) {
					LaboratorioExterno[] labs = LaboratorioExterno.getDescricoes(Conexao.getStatement(), true,e.getString("fil_codigo"));
					for (LaboratorioExterno laboratorioExterno : labs) {
						if (laboratorioExterno.protocolo.equals(Protocolo.Alvaro)) {
							Integer[] mulIntegers = RecepcaoUtil.verificaMultiGuias(e.getString("fil_codigo"),e.getString("req_codigo"),true);
							for (Integer guia : mulIntegers) {										
								ResultSet examesRegistros = UtilExportadores.selecionaExames(e.getString("fil_codigo"), guia.toString(), null, st, laboratorioExterno,true);
								while (examesRegistros.next()) {												
									if (examesRegistros.getString("exa_codigo").equalsIgnoreCase(e.getString("exa_codigo"))) {
										atributos.put("identificacao", examesRegistros.getString("exr_codigoapoiado"));
										atributos.put("descricao", examesRegistros.getString("rec_descricao"));
										if (!Funcoes.textoVazio(atributos.get("identificacao"))) {
											break;
										}
									}									
								}
								if (!Funcoes.textoVazio(atributos.get("identificacao"))) {
									break;
								}
							}
						}
					}
				}			
				if (Funcoes.textoVazio(atributos.get("identificacao"))) {
					atributos.put("identificacao", getIdentificacao(r, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo));
				}
				if (Funcoes.textoVazio(atributos.get("descricao"))) {
					atributos.put("descricao", "Não Informado");
				}
				if (isNovaAmostra && !atributos.containsKey("novaAmostra")) {
					atributos.put("novaAmostra", "true");
				}
			}
			// This last fallback, built from e, applies also when multi-guide grouping skipped the
			// lookup above.
			if (Funcoes.textoVazio(atributos.get("identificacao"))) {
				atributos.put("identificacao", getIdentificacao(e, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo));
			}
			// The final descricao replaces any earlier value. It is rec_descricao if present, else
			// the identifier remembered for this material by an earlier call, else "Não
			// informado".
			atributos.put("descricao",(Funcoes.textoVazio(e.getString("rec_descricao"))
					?(Funcoes.textoVazio(identificacaoTemp.get(e.getString("material")))?"Não informado":identificacaoTemp.get(e.getString("material")))
							:e.getString("rec_descricao")));

			if (isNovaAmostra && !atributos.containsKey("novaAmostra")) {
				atributos.put("novaAmostra", "true");
			}
			if(!Funcoes.textoVazio(atributos.get("descricao"))) {
				xml.abrirTag("amostra", atributos);
			}
		}
		// The exam is written whether or not a new amostra was opened, so it joins whichever
		// amostra tag is currently open.
		if (isNovaAmostra) {
			escreverExameXMLInsercao(e);
		} else {
			escreverExameXML(e,enviarLoteWebService, false, st);	
		}
		// The record's material is returned as the material now open, and its exr_codigoapoiado is
		// remembered under that material for the descricao fallback.
		material=e.getString("material");
		identificacaoTemp.put(material,e.getString("exr_codigoapoiado"));
		return material;
	}

	@Override
	public void geraXmlLote(String codLabExterno, String configuracaoLabExterno, 
			List<Registro> requisicoes, HashSet<String> pac,
			HashSet<String> medicos,String agente, String senha, Boolean enviarLoteWebService, String numeroLote , boolean isNovaAmostra
			, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo, Statement st, boolean isColetaWeb,boolean agruparGuiasInterface, String filialPadrao, String login) throws ParseException, SQLException
	{
		boolean enviarTuboLis= (StringUtil.getValor(configuracaoLabExterno, "enviarTuboLis").trim().length() == 0 || StringUtil.getBoolean(configuracaoLabExterno, "enviarTuboLis"));

		// A TreeMap keeps attribute keys in sorted order. The map is cleared and refilled for each
		// tag.
		Map<String,String> atributos=new TreeMap<String, String>();

		atributos.clear();
		// Only the solicitacoes root carries versao; an inclusoes lot for new samples omits it.
		if (!isNovaAmostra) {
			atributos.put("versao", "20090801");
		}
		// Web service lots use a date, a literal T, then the time, built from two separate
		// formataData calls. File exports use a day/month/year date with a space before the time.
		if(enviarLoteWebService)
		{
			String dataHora = Funcoes.formataData("yyyy-MM-dd",new Date());
			dataHora+="T"+Funcoes.formataData("HH:mm:ss",new Date());
			atributos.put("datahora",dataHora);
		}
		else
		{
			atributos.put("datahora", Funcoes.formataData("dd/MM/yyyy HH:mm:ss",new Date()));
		}
		atributos.put("operador", login);
		atributos.put("lis", "Evtevex");
		if(enviarLoteWebService)
		{
			atributos.put("idagente", agente);
			atributos.put("senha", senha);
		}

		if (!isNovaAmostra) {
			xml.abrirTag("solicitacoes", atributos);
		} else {
			xml.abrirTag("inclusoes", atributos);
		}


		atributos.clear();
		atributos.put("codigo", StringUtil.getValor(configuracaoLabExterno,"codigoProtocolo"));
		// The chave attribute is written only for file export; web service lots authenticate with
		// idagente and senha on the root tag.
		if(!enviarLoteWebService)atributos.put("chave", StringUtil.getValor(configuracaoLabExterno,"chave"));
		xml.abrirTag("entidade", atributos);


		// The caller's pac set is updated here, so a patient already written is skipped even
		// across several calls that share the set.
		if (!isNovaAmostra) {
			xml.abrirTag("pacientes");
			for(Registro r:requisicoes)
			{
				if(!pac.contains(r.getString("pac_codigo")))
				{
					pac.add(r.getString("pac_codigo"));
					escreverPaciente(r,enviarLoteWebService);
				}
			}
			xml.fecharTag("pacientes");
		}

		// Doctors are written unless enviarMedico is explicitly false: an empty value counts as
		// enabled. They are never written for new-sample lots.
		if(!isNovaAmostra && (StringUtil.getValor(configuracaoLabExterno, "enviarMedico").trim().length() == 0 || StringUtil.getBoolean(configuracaoLabExterno, "enviarMedico")))
		{
			xml.abrirTag("medicos");
			for(Registro r:requisicoes)
			{
				String crm = geraCrm(r,enviarLoteWebService);
				// Requisitions with no CRM, or a CRM already written, add no medico tag. Each
				// medico tag is opened with the extra true argument and has no matching fecharTag.
				if (crm!=null && !medicos.contains(crm))
				{
					medicos.add(crm);
					atributos.clear();
					atributos.put("crm",crm);
					atributos.put("nome", r.getString("med_nome"));
					xml.abrirTag("medico", atributos, true);
				}
			}

			xml.fecharTag("medicos");
		}


		for(Registro r:requisicoes)
		{
			// Requisitions whose listaexames is null or empty produce no solicitacao.
			if(r.getValor("listaexames")!=null && ((ArrayList<Registro>)r.getValor("listaexames")).size()>0)
				escreverSolicitacao(r,codLabExterno,configuracaoLabExterno,numeroLote,isNovaAmostra, null, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, st, isColetaWeb, agruparGuiasInterface, filialPadrao);
		}


		xml.fecharTag("entidade");

		// The closing tag must match whichever root was opened above.
		if (isNovaAmostra) {
			xml.fecharTag("inclusoes");
		} else {
			xml.fecharTag("solicitacoes");
		}
		
		// The file is closed only after every tag has been closed.
		xml.fecharArquivo();
	}

	@Override
	protected Map<ExameMaterialAlvaro,Integer> carregarExamesAlvaro(List<Registro> exames) {
		HashMap<ExameMaterialAlvaro, Integer> map = new HashMap<ExameMaterialAlvaro, Integer>();

		for (Registro exa : exames) {
			// Each exam record is overwritten with the codigo, descricao, material and
			// material_descricao parsed from its stored XML.
			ExameSolucao alv = new ExameSolucao( exa.getString("ele_xmllabexterno"));


			if(alv != null){
				exa.setValor("codigo", alv.getCodigo());
				exa.setValor("descricao", alv.getDescricao());
				exa.setValor("material", alv.getMaterial());
				exa.setValor("material_descricao", alv.getMaterialDescricao());
			}

			// The key pairs the parsed exam code with its material, and every value starts at 0.
			map.put(new ExameMaterialAlvaro(alv.getCodigo(), alv.getMaterial()), 0);

		}
		return map;
	}
	
	protected String getIdentificacao(Registro e, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo) {
		// The stored exr_codigoapoiado wins. The composed identifier is used only when that field
		// is empty.
		if (!Funcoes.textoVazio(e.getString("exr_codigoapoiado"))) {
			return e.getString("exr_codigoapoiado");
		}
		
		// The branch and requisition codes are passed to preencheZero with their configured digit
		// counts before being concatenated.
		String fil = Funcoes.preencheZero(e.getString("fil_codigo"), digitosTuboFilial);
		String req = Funcoes.preencheZero(e.getString("req_codigo"), digitosTuboRequisicao);
		
		// When a different mother requisition is recorded, its code replaces the requisition code
		// in the identifier.
		if (!Funcoes.textoVazio(e.getString("req_codigomae")) && !e.getString("req_codigomae").equals(e.getString("req_codigo"))) {
			req = Funcoes.preencheZero(e.getString("req_codigomae"), digitosTuboRequisicao);
		}
		
		String rec = null;
		
		// The braces in rec_kodigo are passed to limpaString for removal before the tube part is
		// padded.
		if (!Funcoes.textoVazio(e.getString("rec_kodigo"))) {
			rec = StringUtil.limpaString(e.getString("rec_kodigo"), new String[] {"{", "}"});
			
			rec = Funcoes.preencheZero(rec, digitosTuboTubo);
		}
		
		// The parts are joined as branch, requisition and then tube, with the tube part left off
		// when rec_kodigo is empty.
		return fil+req+(!Funcoes.textoVazio(rec) ? rec : "");
	}
}
