/*
 * Builds lists of InfoComplementar entries (display name, tag, value, mandatory flag, unit and
 * sometimes answer options) describing the extra data an external lab asks for with an exam. There
 * is one builder per lab-specific exam description; each walks that lab's list of requested items,
 * matches it against a fixed set of known items, and fills values from the exam row (exr_* and
 * pac_* columns) or the requisition row (req_* columns). getVolume is the shared helper that turns
 * the diuresis volume into a rounded number or an empty string. contemValores then checks the
 * mandatory entries of a built list. getXMLExame turns filial, exam, material and lab codes into a
 * VO and lets the DAO run the lookup on the caller's Statement.
 */
package evtevex.service.exportadores;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.triagem.externo.exportadores.softlab.TempoJejumCombo;
import evtevex.laboratorio.util.parsers.alvaro.DadoAdicional;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.laboratorio.util.parsers.mercolabws.dto.DadosAdicionaisMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.ExameMercolabDTO;
import evtevex.laboratorio.util.parsers.pardini.ExameHPardini;
import evtevex.laboratorio.util.parsers.saomarcos.ExameSaoMarcos;
import evtevex.laboratorio.util.parsers.softlab.dto.CampoDeColetaDTO;
import evtevex.laboratorio.util.parsers.softlab.dto.TipoDeExameDTO;
import evtevex.laboratorio.util.parsers.solucaov2.ExameSolucao;
import evtevex.model.dao.exportadores.DadosAdicionaisDao;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaLabExternoVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class DadosAdicionaisService {

	/**
	 * The only state the service keeps; getXMLExame is its only user, and the builders never touch
	 * it.
	 */
	private DadosAdicionaisDao dao = new DadosAdicionaisDao();
	/**
	 * Compared with equals against altura_obrigatorio and peso_obrigatorio, so only this exact
	 * upper-case text counts as a yes.
	 */
	private static final String SIM = "SIM";
	/**
	 * Used with contains in carregaInfoComplementarSaoMarcos, so any description holding these
	 * three letters is treated as volume.
	 */
	private static final String VOLUME = "vol";
	/**
	 * Matched with equalsIgnoreCase in most builders but with case-sensitive contains in
	 * carregaInfoComplementarEvtevexWS; in carregaInfoComplementarSolucao it is also the
	 * requisition column name.
	 */
	private static final String PESO = "peso";
	private static final String ALTURA = "altura";
	/**
	 * Tag given to every Mercolab entry, since those entries are not told apart by tag.
	 */
	private static final String INFORMACAO_COMPLEMENTAR = "InformacaoComplementar";
	
	public String getXMLExame(Registro exa, String codLabExterno, Statement st) throws SQLException {
		// Reads the filial, exam and material codes from the exam row and passes them on
		// unchanged.
		return getXMLExame(exa.getInt("fil_codigo"), exa.getString("exa_codigo"), exa.getInt("mco_codigo"), codLabExterno, st);
	}
	
	public String getXMLExame (Integer filial, String exame, Integer material, String codLabExterno, Statement st) throws SQLException {
		// codLabExterno must be a numeric string, because montaVO parses it with Integer.parseInt.
		return dao.getXMLExame(montaVO(filial, exame, material, codLabExterno), st);
	}
	
	/**
	 * Returns false at the first entry marked mandatory whose value is empty, or whose text after
	 * StringUtil.limpaString with those separator characters parses to a double of zero or less.
	 * Entries not marked mandatory are never inspected, and an empty list returns true. The
	 * emptiness test runs first and short-circuits, so an empty value never reaches
	 * Double.valueOf. Text that still does not parse makes Double.valueOf throw
	 * NumberFormatException instead of returning false.
	 */
	public boolean contemValores (List<InfoComplementar> infoComplementares) {
		for (InfoComplementar info : infoComplementares) {
			//Se está sinalizado como obrigatório, verifique se de fato tem valor preenchido. Se não houver valor preenchido, aborte
			if (Boolean.TRUE.equals(info.getIsObrigatorio()) && (Funcoes.textoVazio(info.getValor().toString()) || Double.valueOf(StringUtil.limpaString(info.getValor().toString(), new String[] {",", ".", "/", "-", ":"})) <= 0) ) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Wraps each code in its own VO so the DAO receives a single composite key; the lab code is
	 * stored as the layout. A null or non-numeric lab code throws from Integer.parseInt.
	 */
	private ExameMatColetaLabExternoVO montaVO (Integer filial, String exame, Integer material, String codLabExterno) {
		ExameMatColetaLabExternoVO exameMatColetaLabExternoVO = new ExameMatColetaLabExternoVO();
		
		FilialVO filialVO = new FilialVO();
		ExameVO exameVO = new ExameVO();
		MaterialColetaVO materialVO = new MaterialColetaVO();
		LabExternoVO labExternoVO = new LabExternoVO();
		
		filialVO.setCodigo(filial);
		exameVO.setCodigo(exame);
		materialVO.setCodigo(material);
		labExternoVO.setCodigo(Integer.parseInt(codLabExterno));
		
		exameMatColetaLabExternoVO.setFilial(filialVO);
		exameMatColetaLabExternoVO.setExame(exameVO);
		exameMatColetaLabExternoVO.setMatColeta(materialVO);
		exameMatColetaLabExternoVO.setLayout(labExternoVO);
		
		return exameMatColetaLabExternoVO;
	}

	/**
	 * Walks the item names the Pardini exam declares, in their order, and maps each known name to
	 * an entry. Known names are compared case-insensitively, except for the Tempo pattern. Unknown
	 * names are dropped, and every entry produced is mandatory. Values come from exr_* columns of
	 * the exam row or req_* columns of the requisition row.
	 */
	public List<InfoComplementar> carregaInfoComplementar(ExameHPardini exHPardini, Registro exa, Registro req) {
		List<InfoComplementar> dados = new ArrayList<InfoComplementar>();
		
		for (String infoComplementar : exHPardini.getInformacoesComplementares()) {
			InfoComplementar info = new InfoComplementar();
			
			// The first seven kinds need both contemInfoComp and a name match. The later kinds
			// only need the loop name to match.
			if (exHPardini.contemInfoComp("VolumeDiurese") && (infoComplementar.equalsIgnoreCase("VolumeDiurese"))) {
				info.setNome("Volume diurese (ml) ");
				info.setIsObrigatorio(true);
				info.setTag("VolumeDiurese");
				// getVolume gives either a rounded Integer or an empty string, so the value type
				// varies.
				info.setValor(getVolume(exa));
				info.setUnidade("ml");
				
				dados.add(info);
			} else if (exHPardini.contemInfoComp("TempoDiurese") && (infoComplementar.equalsIgnoreCase("TempoDiurese"))) { 
				info.setNome("Tempo diurese ");
				info.setIsObrigatorio(true);
				info.setTag("TempoDiurese");
				info.setValor(exa.getString("exr_tempodiurese"));
				
				dados.add(info);
			} else if (exHPardini.contemInfoComp("TempoAmostra") && (infoComplementar.equalsIgnoreCase("TempoAmostra"))) {
				info.setNome("Tempo Amostra (Hora) ");
				info.setIsObrigatorio(true);
				info.setTag("TempoAmostra");
				info.setValor(exa.getString("exr_tempoamostra"));
				
				dados.add(info);
			} else if (infoComplementar.matches("Tempo[2-7]aAmostra")) {
				String amostra = infoComplementar.substring(5, 6);
				info.setNome("Tempo " + amostra + "a Amostra (Minutos)");
				info.setIsObrigatorio(true);
				info.setTag(infoComplementar);
				info.setValor(exa.getString("exr_tempoamostra" + amostra));
				
				dados.add(info);
			} else if (exHPardini.contemInfoComp("PesoAmostra") && (infoComplementar.equalsIgnoreCase("PesoAmostra"))) {
				info.setNome("Peso Amostra (Gramas) ");
				info.setIsObrigatorio(true);
				info.setTag("PesoAmostra");
				info.setValor(exa.getString("exr_pesoamostra"));
				
				dados.add(info);
			} else if (exHPardini.contemInfoComp("LinfocitosAbsoluto") && (infoComplementar.equalsIgnoreCase("LinfocitosAbsoluto"))) { 
				info.setNome("Contagem absoluta de linfócitos ");
				info.setIsObrigatorio(true);
				info.setTag("LinfocitosAbsoluto");
				info.setValor(exa.getString("exr_linfocitosabsoluto"));
				
				dados.add(info);
			} else if (exHPardini.contemInfoComp("Hematocrito") && (infoComplementar.equalsIgnoreCase("Hematocrito"))) {
				info.setNome(infoComplementar);
				info.setIsObrigatorio(true);
				info.setTag("Hematocrito");
				info.setValor(exa.getString("exr_hematocrito"));
				
				dados.add(info);
				
			} else if (infoComplementar.equalsIgnoreCase("Peso")) {
				info.setNome(infoComplementar);
				info.setIsObrigatorio(true);
				info.setTag("Peso");
				// The weight's decimal point becomes a comma, e.g. "72.5" becomes "72,5". Height
				// in this builder is passed as stored.
				info.setValor(req.getString("req_peso").replace(".", ","));
				info.setUnidade("kg");
				
				dados.add(info);
				
			} else if (infoComplementar.equalsIgnoreCase("Altura")) {
				info.setNome(infoComplementar);
				info.setIsObrigatorio(true);
				info.setTag("Altura");
				info.setValor(req.getString("req_altura"));
				info.setUnidade("m");
				
				dados.add(info);
				
			} else if (infoComplementar.equalsIgnoreCase("Glicemia")) {
				info.setNome(infoComplementar);
				info.setIsObrigatorio(true);
				info.setTag("Glicemia");
				info.setValor(exa.getString("exr_glicemia"));
				
				dados.add(info);
				
			} else if (infoComplementar.equalsIgnoreCase("SemanaGestacao")) {
				info.setNome(infoComplementar);
				info.setIsObrigatorio(true);
				info.setTag("SemanaGestacao");
				info.setValor(req.getString("req_periodogestacional"));
				info.setUnidade("(semanas)");
				
				dados.add(info);
				
			} else if (infoComplementar.equalsIgnoreCase("DataSintoma")) {
				info.setNome("Data sintoma");
				info.setIsObrigatorio(true);
				info.setTag("DataSintoma");
				info.setValor(req.getString("req_datasintoma"));
				
				dados.add(info);
				
			} else if (infoComplementar.equalsIgnoreCase("MunicipioResidencia")) {
				info.setNome("Município residência");
				info.setIsObrigatorio(true);
				info.setTag("MunicipioResidencia");
				info.setValor(req.getString("req_municipioresidencia"));
				
				dados.add(info);
				
			} else if (infoComplementar.equalsIgnoreCase("Sintoma")) {
				info.setNome("Apresentou sintoma");
				info.setIsObrigatorio(true);
				info.setTag("Sintoma");
				info.setValor(req.getString("req_apresentousintoma"));
				
				dados.add(info);
			}
		}
		return dados;
	}

	/**
	 * An empty exr_volumediurese counts as 0; otherwise a comma decimal is first turned into a
	 * point. For example, "1500,6" becomes 1500.6f, and Math.round gives the int 1501. Any value
	 * of zero or less yields "" rather than a number, so callers see an empty value. A non-numeric
	 * text makes Float.valueOf throw.
	 */
	private Object getVolume(Registro exa) {
		Float valor = Funcoes.textoVazio(exa.getString("exr_volumediurese")) ? 0F : Float.valueOf(exa.getString("exr_volumediurese").replaceAll("\\,", "."));
		if (valor > 0) {
			return Math.round(valor);
		} else {
			return "";
		}
	}

	/**
	 * exameDB carries a "dadosAdicionais" list of rows, each with a dadoAdicional name and a
	 * selecionado flag. Here the mandatory flag comes from selecionado instead of being fixed to
	 * true. A null list yields an empty result.
	 */
	@SuppressWarnings("unchecked")
	public List<InfoComplementar> carregaInfoComplementarDB(Registro exameDB, Registro exa, Registro requisicao) {
		List<InfoComplementar> dados = new ArrayList<InfoComplementar>();
		List<Registro> exames = exameDB.getValor("dadosAdicionais", List.class);
		
		if (isNotNull (exames)) {
			for (Registro exame : exames) {
				// Name matching here is case-sensitive equals. Volume is added whenever it is
				// listed, without any exam-level switch.
				if (exame.getValor("dadoAdicional").equals("Volume")) {
					InfoComplementar info = new InfoComplementar();
					info.setIsObrigatorio(exame.getBoolean("selecionado"));
					info.setTag("Volume");
					info.setNome("Volume");
					info.setValor(getVolume(exa));
					info.setUnidade("ml");
					
					dados.add (info);
				} else if (exameDB.getValor("altura_obrigatorio").equals(SIM) && exame.getValor("dadoAdicional").equals("Altura")) {
					InfoComplementar info = new InfoComplementar();
					info.setIsObrigatorio(exame.getBoolean("selecionado"));
					info.setTag("Altura");
					info.setNome("Altura");
					// Requisition height and weight get a comma decimal, e.g. "1.75" becomes
					// "1,75".
					info.setValor(requisicao.getString("req_altura").replace(".", ","));
					info.setUnidade("m");
					
					dados.add (info);
				} else if (exameDB.getValor("peso_obrigatorio").equals(SIM) && exame.getValor("dadoAdicional").equals("Peso")) {
					InfoComplementar info = new InfoComplementar();
					info.setIsObrigatorio(exame.getBoolean("selecionado"));
					info.setTag("Peso");
					info.setNome("Peso");
					info.setValor(requisicao.getString("req_peso").replace(".", ","));
					info.setUnidade("kg");
					
					dados.add (info);
				}
			}
		}
		
		return dados;
	}
		
	/**
	 * Lowercases each Alvaro description and tests the branches in order; the first match wins and
	 * later branches are not tried. Volume matches any description containing "volume". Most
	 * others need the whole description to match, and several late branches test dado.toString()
	 * instead. Every entry is mandatory. Entries for blood counts and the gestational, norovirus,
	 * sample-type, custody, maternal-age and IVF items are created with an empty value, carrying
	 * only name, tag and unit. Unmatched items are dropped.
	 */
	public List<InfoComplementar> carregaInfoComplementarAlvaro(ExameAlvaro exAlvaro, Registro exa, Registro req) {
		List<InfoComplementar> dados = new ArrayList<InfoComplementar>();

		if (exAlvaro.getDadosAdicionais().size() > 0) {
			for (DadoAdicional dado : exAlvaro.getDadosAdicionais()) {
				String descricao = dado.getDescricao().toLowerCase();

				if (descricao.contains("volume")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Volume");
					info.setTag("volume");
					info.setValor(getVolume(exa));
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());
					
					dados.add(info);;
					
				} else if (descricao.equalsIgnoreCase(PESO)) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Peso");
					info.setTag(PESO);
					info.setValor(req.getString("req_peso").replace(".", ","));
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());
					
					dados.add(info);
					
				} else if (descricao.equalsIgnoreCase(ALTURA)) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Altura");
					info.setTag(ALTURA);
					info.setValor(req.getString("req_altura").replace(".", ","));
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());
					
					dados.add(info);
				} else if (descricao.equalsIgnoreCase("Data da última menstruação")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("DUM");
					info.setTag("dum");
					
					try {
						info.setValor(Funcoes.textoVazio(req.getString("req_dum")) ? "" : Funcoes.formataData("dd/MM/yyyy", req.getDate("req_dum")));
					} catch (ParseException e) {
						Funcoes.mensagem(Laboratorio.getInstancia(), "Erro ao carregar DUM", Funcoes.MENSAGEM_INFORMACAO);
					}
					info.setIsObrigatorio(true);
					info.setUnidade("");
					
					dados.add(info);
				} else if (dado.getDescricao().equalsIgnoreCase("rg")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("RG");
					info.setTag("rg");
					info.setValor(exa.getString("pac_rg"));
					info.setIsObrigatorio(true);
					info.setUnidade("");
					
					dados.add(info);
				} else if (dado.getDescricao().equalsIgnoreCase("cpf")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("CPF");
					info.setTag("cpf");
					info.setValor(exa.getString("pac_cpf"));
					info.setIsObrigatorio(true);
					info.setUnidade("");
					
					dados.add(info);
				} else if (descricao.equalsIgnoreCase("leucocitos")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Leucócitos");
					info.setTag("leucocitos");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());

					dados.add(info);
				} else if (descricao.equalsIgnoreCase("número de leucócitos")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Número de Leucócitos");
					info.setTag("leucocitos");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());

					dados.add(info);
				} else if (descricao.equalsIgnoreCase("hemacias")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Hemácias");
					info.setTag("hemacias");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());

					dados.add(info);
				} else if (descricao.equalsIgnoreCase("hemoglobina")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Hemoglobina");
					info.setTag("hemoglobina");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());

					dados.add(info);
				} else if (descricao.equalsIgnoreCase("hematocrito")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Hematócrito");
					info.setTag("hematocrito");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());

					dados.add(info);
				} else if (descricao.equalsIgnoreCase("plaquetas")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Plaquetas");
					info.setTag("plaquetas");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());

					dados.add(info);
				} else if (dado.toString().contains("IdadeGestacionalSemanas")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Idade gestacional (nº semanas)");
					info.setTag("IdadeGestacionalSemanas");
					// An empty gestational period is sent as "", otherwise the stored text is
					// copied.
					info.setValor(Funcoes.textoVazio(req.getString("req_periodogestacional"))	? "" : req.getString("req_periodogestacional"));
					info.setIsObrigatorio(true);
					info.setUnidade("");

					dados.add(info);
				}else if (dado.toString().equalsIgnoreCase("IdadeGestacional")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Idade gestacional (meses)");
					info.setTag("IdadeGestacional");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade("");

					dados.add(info);
				}else if (dado.toString().contains("NorovirusRNA")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Norovírus RNA");
					info.setTag("NorovirusRNA");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade("");

					dados.add(info);
				}else if (dado.toString().contains("TipoAmostra")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Tipo de amostra");
					info.setTag("TipoAmostra");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade("");

					dados.add(info);
				}else if (descricao.contains("cadeia")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Número da cadeia de custódia");
					info.setTag("NumeroCadeiaCustodia");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade("");

					dados.add(info);
				}else if (dado.toString().contains("Idade Materna")) {
					InfoComplementar info = new InfoComplementar();
					// The display name is the item's own toString() text, unlike the fixed names
					// of the other branches.
					info.setNome(dado.toString());
					info.setTag("IdadeMaterna");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade("");

					dados.add(info);
				}else if (dado.toString().contains("Fertilização in vitro")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome("Fertilização in vitro");
					info.setTag("FertilizacaoInVitro");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade("");

					dados.add(info);
				}
			}
		}
		return dados;
	}
	
	/**
	 * Works like the Alvaro builder but with fewer kinds. It removes "?" before lowercasing, and
	 * it uses that cleaned lowercase description as the display name for most entries. It also
	 * accepts "peso do paciente" as weight. Blood-count entries get empty values.
	 */
	public List<InfoComplementar> carregaInfoComplementarConcent(ExameAlvaro exAlvaro, Registro exa, Registro req) {
		List<InfoComplementar> dados = new ArrayList<InfoComplementar>();

		if (exAlvaro.getDadosAdicionais().size() > 0) {
			for (DadoAdicional dado : exAlvaro.getDadosAdicionais()) {
				String descricao = dado.getDescricao().replace("?", "").toLowerCase();

				if (descricao.contains("volume")) {
					InfoComplementar info = new InfoComplementar();
					// The unit is trimmed and appended to the name; e.g. the description "volume
					// urinario" with unit " ml " gives "volume urinario(ml)".
					String nome = descricao + "(" + dado.getUnidade().trim() + ")";
					info.setNome(nome);
					info.setTag("volume");
					info.setValor(getVolume(exa));
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());
					
					dados.add(info);;
					
				} else if (descricao.equalsIgnoreCase(PESO) || descricao.equalsIgnoreCase("peso do paciente")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(descricao);
					info.setTag(PESO);
					info.setValor(req.getString("req_peso").replace(".", ","));
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());
					
					dados.add(info);
					
				} else if (descricao.equalsIgnoreCase(ALTURA)) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(descricao);
					info.setTag(ALTURA);
					info.setValor(req.getString("req_altura").replace(".", ","));
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());
					
					dados.add(info);
				} else if (dado.getDescricao().equalsIgnoreCase("rg")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao());
					info.setTag("rg");
					info.setValor(exa.getString("pac_rg"));
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());
					
					dados.add(info);
				} else if (dado.getDescricao().equalsIgnoreCase("cpf")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao());
					info.setTag("cpf");
					info.setValor(exa.getString("pac_cpf"));
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());
					
					dados.add(info);
				} else if (descricao.equalsIgnoreCase("leucocitos")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao());
					info.setTag("leucocitos");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());

					dados.add(info);
				} else if (descricao.equalsIgnoreCase("hemacias")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(descricao);
					info.setTag("hemacias");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());

					dados.add(info);
				} else if (descricao.equalsIgnoreCase("hemoglobina")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(descricao);
					info.setTag("hemoglobina");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());

					dados.add(info);
				} else if (descricao.equalsIgnoreCase("hematocrito")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(descricao);
					info.setTag("hematocrito");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());

					dados.add(info);
				} else if (descricao.equalsIgnoreCase("plaquetas")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(descricao);
					info.setTag("plaquetas");
					info.setValor("");
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());

					dados.add(info);
				}
			}
		}
		return dados;
	}
	
	/**
	 * Tests the raw description with case-sensitive contains, so "Volume" with a capital letter
	 * does not match "volume". Branch order decides overlaps: a description containing both
	 * "volume" and "peso" becomes a volume entry. No entry here gets a unit. Every entry is
	 * mandatory and takes its display name from the description.
	 */
	public List<InfoComplementar> carregaInfoComplementarEvtevexWS(ExameAlvaro exAlvaro, Registro exa, Registro req) {
		List<InfoComplementar> dados = new ArrayList<InfoComplementar>();

		if (exAlvaro.getDadosAdicionais().size() > 0) {
			for (DadoAdicional dado : exAlvaro.getDadosAdicionais()) {
				if (dado.getDescricao().contains("volume")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao() + "(" + dado.getUnidade().trim() + ")");
					info.setTag("volume");
					info.setValor(getVolume(exa));
					info.setIsObrigatorio(true);
					
					dados.add(info);
				} else if (dado.getDescricao().contains(PESO)) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao());
					info.setTag(PESO);
					info.setValor(req.getString("req_peso").replace(".", ","));
					info.setIsObrigatorio(true);
					
					dados.add(info);
				} else if (dado.getDescricao().contains(ALTURA)) {
					InfoComplementar info = new InfoComplementar();
					// Height is passed as stored, with "(cm)" appended to the display name instead
					// of being set as a unit.
					info.setNome(dado.getDescricao() + "(cm)");
					info.setTag(ALTURA);
					info.setValor(req.getString("req_altura"));
					info.setIsObrigatorio(true);
					
					dados.add(info);
				} else if (dado.getDescricao().contains("dum")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao());
					info.setTag("dum");
					try {
						// Uses the one-argument formataData. On ParseException the stack trace is
						// printed, and the entry is added with no value set.
						info.setValor(Funcoes.formataData(req.getDate("req_dum")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					info.setIsObrigatorio(true);
					
					dados.add(info);
				} else if (dado.getDescricao().contains("tempodiurese")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao());
					info.setTag("tempodiurese");
					info.setValor(exa.getString("exr_tempodiurese"));
					info.setIsObrigatorio(true);
					
					dados.add(info);
				} else if (dado.getDescricao().contains("tempojejum")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao());
					info.setTag("tempojejum");
					// The fasting time comes from exr_intervalojejum, not a column named after the
					// tag.
					info.setValor(exa.getString("exr_intervalojejum"));
					info.setIsObrigatorio(true);
					
					dados.add(info);
				} else if (dado.getDescricao().contains("periodogestacional")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao());
					info.setTag("periodogestacional");
					info.setValor(req.getString("req_periodogestacional"));
					info.setIsObrigatorio(true);
					
					dados.add(info);
				} else if (dado.getDescricao().contains("medicamento")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao());
					info.setTag("medicamento");
					// Reads the requisition column "medicamentos", which has no req_ prefix.
					info.setValor(req.getString("medicamentos"));
					info.setIsObrigatorio(true);
					
					dados.add(info);
				}
			}
		}
		
		return dados;
	}

	/**
	 * Matches whole descriptions ignoring case. The weight is read from the requisition column
	 * named by PESO instead of req_peso, and gets a comma decimal. The "data" item reads pac_dum
	 * from the requisition row with every dot removed. Entries carry no unit, and unmatched items
	 * are dropped.
	 */
	public List<InfoComplementar> carregaInfoComplementarSolucao(ExameSolucao exAlvaro, Registro exa, Registro req) {
		List<InfoComplementar> dados = new ArrayList<InfoComplementar>();

		if (exAlvaro.getDadosAdicionais().size() > 0) {
			for (DadoAdicional dado : exAlvaro.getDadosAdicionais()) {

				if (dado.getDescricao().equalsIgnoreCase("volume")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao() + "(" + dado.getUnidade().trim() + ")");
					info.setTag("volume");
					info.setValor(getVolume(exa));
					info.setIsObrigatorio(true);
					
					dados.add(info);;
					
				} else if (dado.getDescricao().equalsIgnoreCase(PESO)) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao());
					info.setTag(PESO);
					info.setValor(req.getString(PESO).replace(".", ","));
					info.setIsObrigatorio(true);
					
					dados.add(info);
					
				} else if (dado.getDescricao().equalsIgnoreCase(ALTURA)) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao());
					info.setTag(ALTURA);
					info.setValor(req.getString("req_altura"));
					info.setIsObrigatorio(true);
					
					dados.add(info);
					
				} else if (dado.getDescricao().equalsIgnoreCase("data")) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(dado.getDescricao());
					info.setTag("data");
					info.setValor(req.getString("pac_dum").replace(".", ""));
					info.setIsObrigatorio(true);
					
					dados.add(info);
				}
			}
		}
		
		return dados;
	}
	
	
	/**
	 * Reads volume, weight and height as floats before the loop. A listed item becomes an entry
	 * only when its number is above zero, so missing or zero values drop the item. Float.valueOf
	 * receives the raw text here, so these columns must use a point as the decimal separator or
	 * parsing throws.
	 */
	public List<InfoComplementar> carregaInfoComplementarCerba(Registro exameCerba, Registro exa, Registro requisicao) {
		List<InfoComplementar> dados = new ArrayList<InfoComplementar>();
		List<Registro> dadosAd = exameCerba.getValor("dadosAdicionais", List.class);
		
		float volume = 0f, peso = 0f, altura = 0f;
		
		if (!Funcoes.textoVazio(exa.getString("exr_volumediurese"))) {
			volume = Float.valueOf(exa.getString("exr_volumediurese"));
		}
		if (requisicao.getValor("req_peso") != null && !Funcoes.textoVazio(requisicao.getString("req_peso"))) {
			peso = Float.valueOf(requisicao.getString("req_peso"));
		}
		if (requisicao.getValor("req_altura") != null && !Funcoes.textoVazio(requisicao.getString("req_altura"))) {
			altura = Float.valueOf(requisicao.getString("req_altura"));
		}
		
		// A null or empty list gives an empty result without parsing any item.
		if (null != dadosAd && !dadosAd.isEmpty()) {
			for (Registro dado : dadosAd) {
				if (dado.getString("dadoAdicional").equalsIgnoreCase("Volume") && volume > 0) {
					InfoComplementar info = new InfoComplementar();
					info.setIsObrigatorio(dado.getBoolean("selecionado"));
					info.setTag("Volume");
					info.setNome("Volume");
					info.setValor(getVolume(exa));
					info.setUnidade("ml");
					
					dados.add (info);
				} else if (dado.getString("dadoAdicional").equalsIgnoreCase("Peso") && peso > 0) {
					InfoComplementar info = new InfoComplementar();
					info.setIsObrigatorio(dado.getValor("altura_obrigatorio").equals(SIM));
					info.setTag("Peso");
					info.setNome("Peso");
					info.setValor(requisicao.getString("req_peso").replace(".", ","));
					info.setUnidade("kg");
					
					dados.add (info);
				}
				// This is a separate if rather than else if. A name can equal only one of the
				// three words, so each item still yields at most one entry.
				if (dado.getString("dadoAdicional").equalsIgnoreCase("Altura") && altura > 0) {
					InfoComplementar info = new InfoComplementar();
					info.setIsObrigatorio(dado.getValor("peso_obrigatorio").equals(SIM));
					info.setTag("Altura");
					info.setNome("Altura");
					info.setValor(requisicao.getString("req_altura").replace(".", ","));
					info.setUnidade("m");
					
					dados.add (info);
				}
				
			}
		}
		
		return dados;
	}

	/**
	 * Only guards against null; an empty list just makes the loop run zero times.
	 */
	private boolean isNotNull(List<Registro> list) {
		return list != null;
	}

	/**
	 * Removes "?" and lowercases each description. Any text containing "vol" becomes a volume
	 * entry, e.g. "Volume (ml)?" becomes "volume (ml)". Peso and altura must match the cleaned
	 * text exactly. The cleaned text is also the display name, and unmatched items are dropped.
	 */
	public List<InfoComplementar> carregaInfoComplementarSaoMarcos(ExameSaoMarcos exSaoMarcos, Registro exa, Registro req) {
		List<InfoComplementar> dados = new ArrayList<InfoComplementar>();

		if (contemDadosAdicionais(exSaoMarcos)) {
			for (DadoAdicional dado : exSaoMarcos.getDadosAdicionais()) {
				String descricao = dado.getDescricao().replace("?", "").toLowerCase();

				if (descricao.contains(VOLUME)) {
					InfoComplementar info = new InfoComplementar();
					String nome = descricao;
					info.setNome(nome);
					info.setTag(VOLUME);
					info.setValor(getVolume(exa));
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());
					
					dados.add(info);;
					
				} else if (descricao.equalsIgnoreCase(PESO)) {
					InfoComplementar info = new InfoComplementar();
					String nome = descricao;
					info.setNome(nome);
					info.setTag(PESO);
					info.setValor(req.getString("req_peso").replace(".", ","));
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());
					
					dados.add(info);
					
				} else if (descricao.equalsIgnoreCase(ALTURA)) {
					InfoComplementar info = new InfoComplementar();
					info.setNome(descricao);
					info.setTag(ALTURA);
					info.setValor(req.getString("req_altura").replace(".", ","));
					info.setIsObrigatorio(true);
					info.setUnidade(dado.getUnidade());
					
					dados.add(info);
				}
			}
		}
		
		return dados;
	}
	
	/**
	 * Three overloads, one per lab DTO type, each testing whether that DTO's item list has at
	 * least one element.
	 */
	private boolean contemDadosAdicionais(ExameSaoMarcos exSaoMarcos) {
		return exSaoMarcos.getDadosAdicionais().size() > 0;
	}
	
	private boolean contemDadosAdicionais(ExameMercolabDTO exMercolab) {
		return exMercolab.getDadosAdicionaisMercolab().size() > 0;
	}
	
	private boolean contemDadosAdicionais(TipoDeExameDTO exSoftLab) {
		return !(exSoftLab.getCamposDeColeta().isEmpty()); 
	}

	/**
	 * Creates one entry for every Mercolab item, with no matching or filtering. Each entry has the
	 * cleaned lowercase question as its name, the shared INFORMACAO_COMPLEMENTAR tag, an empty
	 * value, and the item's answer options copied over through setRespostas.
	 */
	public List<InfoComplementar> carregaInfoComplementarMercolab(ExameMercolabDTO exMercolab, Registro exa, Registro req) {
		List<InfoComplementar> dados = new ArrayList<InfoComplementar>();

		if (contemDadosAdicionais(exMercolab)) {
			for (DadosAdicionaisMercolabDTO dado : exMercolab.getDadosAdicionaisMercolab()) {
				String descricao = dado.getInformacao().replace("?", "").toLowerCase();
				InfoComplementar info = new InfoComplementar();
				String nome = descricao;
				
				info.setNome(nome);
				info.setTag(INFORMACAO_COMPLEMENTAR);
				info.setValor("");
				info.setIsObrigatorio(true);
				info.setRespostas(dado.getRespostas());
				
				dados.add(info);
			} 
		}
		
		return dados;
	}
	
	/**
	 * Produces entries only when the exam has a non-empty code and at least one collection field.
	 * The field code becomes the tag. A non-empty mask is appended to the name, e.g. the
	 * description "Peso" with mask "99,9" gives "Peso ( 99,9 )".
	 */
	public List<InfoComplementar> carregaInfoComplementarSoftLab(TipoDeExameDTO exameSoftlab) {
		List<InfoComplementar> dados = new ArrayList<InfoComplementar>();

		if (!Funcoes.textoVazio(exameSoftlab.getCodigo()) && contemDadosAdicionais(exameSoftlab)) {
			for (CampoDeColetaDTO campo : exameSoftlab.getCamposDeColeta()) {
				String descricao = campo.getDescricao();
				String mascara = !Funcoes.textoVazio(campo.getMascara()) ? " ( " + campo.getMascara() + " )" : "";
				
				InfoComplementar info = new InfoComplementar();
				
				info.setNome(descricao + mascara);
				info.setTag(campo.getCodigo());
				info.setValor("");
				info.setIsObrigatorio(true);
				info.setUnidade(campo.getUnidade());
				
				dados.add(info);
			} 
		}
		
		return dados;
	}
	
	/**
	 * Returns an empty list unless the exam requires fasting; otherwise it returns a single
	 * mandatory entry. Its time options come from TempoJejumCombo.getJejumSoftlab, called with the
	 * filial, lab code, web flag and Statement passed in.
	 */
	public List<InfoComplementar> carregaJejumSoftLab(TipoDeExameDTO exameSoftlab, String filial, String codLab, boolean isWeb, Statement st) {
		List<InfoComplementar> dados = new ArrayList<InfoComplementar>();

		if (exameSoftlab.isExigeJejum()) {
			InfoComplementar info = new InfoComplementar();
			
			info.setNome("Jejum");
			info.setTag("JejumSoftLab");
			info.setValor("");
			info.setIsObrigatorio(true);
			info.setTempoJejumSoftlab(TempoJejumCombo.getJejumSoftlab(filial, codLab, isWeb, st));
			
			dados.add(info);
		}
		return dados;
	}
}
