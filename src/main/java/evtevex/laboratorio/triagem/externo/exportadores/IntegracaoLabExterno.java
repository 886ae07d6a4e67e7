/*
 * Groups lab requisitions into numbered batches for external laboratories, writes the batch rows,
 * hands them to a protocol-specific Exportador, and later re-sends or reverses them. Requisitions
 * travel as Registro maps whose "listaexames" list holds exam Registros, which may in turn nest
 * split child exams under the same key. criarLote splits input by lae_codigo, loads children and
 * extra data, reserves a number, calls gravarLote and then the exporter. estornarExames and
 * removerLote route every requisition through excluirRequisicao. Callers supply arquivar and
 * anular callbacks, invoked after each success or failure. Static tipoEtiq and examesDesm are
 * shared across all instances.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import br.com.shift.www.WSApoioSoapProxy;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.InterfaceDesmembrar;
import evtevex.laboratorio.triagem.externo.CriaLoteExportacao;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
import evtevex.laboratorio.triagem.externo.DadosAdicionaisWeb;
import evtevex.laboratorio.triagem.externo.Exportador;
import evtevex.laboratorio.triagem.externo.FabricaExportador;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.RetornoCriarLote;
import evtevex.laboratorio.triagem.externo.RetornoEstornarLote;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.impressao.exame.externo.saoMarcos.ConexaoSaoMarcos;
import evtevex.laboratorio.util.impressao.labexterno.ImpressorasLabExterno;
import evtevex.laboratorio.util.impressao.sql.ValorIn;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.maricondi.TagsConfiguradorProtocoloMaricondi;
import evtevex.model.utils.ThreadDaoException;
import evtevex.service.triagem.LoteExternoExameRequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.ConstrutorInsert;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class IntegracaoLabExterno extends JPanel {
	
	/**
	 * Table and column names reused when building inserts and reading Registro values; they are
	 * concatenated straight into SQL or used as map keys, so each must match the database column
	 * name exactly. Pairs such as EXA_CODIGO and EXA_KODIGO hold the parent and the split child
	 * codes of the same exam in the lot tables.
	 */
	public final static String TABELA_LOTEEXTERNO = "loteexterno";
	public final static String TABELA_LOTEEXTERNOEXAMEREQUISICAODESM = "loteexternoexamerequisicaodesm";
	public final static String TABELA_LOTEEXTERNOEXAMEREQUISICAORECIP = "loteexternoexamerequisicaorecip";
	public final static String TABELA_LOTEEXTERNOEXAMEREQUISICAO = "loteexternoexamerequisicao";
	public final static String TABELA_LOTEEXTERNOREQUISICAO = "loteexternorequisicao";
	public final static String MCO_KODIGO = "mco_kodigo";
	public final static String EXA_KODIGO = "exa_kodigo";
	public final static String REC_CODIGO = "rec_codigo";
	public final static String FIL_KODIGO = "fil_kodigo";
	public final static String USR_CODCRIACAO = "usr_codcriacao";
	public final static String LEX_DATAHORA = "lex_datahora";
	public final static String LEX_CODIGO = "lex_codigo";
	public final static String REQ_ALTURA = "req_altura";
	public final static String REQ_PESO = "req_peso";
	public final static String REQ_OBS = "req_obs";
	public final static String REQ_DUM = "req_dum";
	public final static String REQ_HORA = "req_hora";
	public final static String REQ_DATA = "req_data";
	public final static String REQ_IDADE = "req_idade";
	public final static String REQ_CODIGO = "req_codigo";
	public final static String REQ_DATANASC = "req_datanasc";
	public final static String EXR_VOLUMEDIURESE = "exr_volumediurese";
	public final static String EXR_TEMPODIURESE = "exr_tempodiurese";
	public final static String EXR_CODIGOAPOIADO = "exr_codigoapoiado";
	public final static String EXR_DATAMATERIAL = "exr_datamaterial";
	public final static String EXR_DESCRICAOMATERIAL = "exr_descricaomaterial";
	public final static String MCO_CODIGO = "mco_codigo";
	public final static String EXA_CODIGO = "exa_codigo";
	public final static String PAC_DATANASC = "pac_datanasc";
	public final static String PAC_SEXO = "pac_sexo";
	public final static String PAC_NOME = "pac_nome";
	public final static String PAC_CODIGO = "pac_codigo";
	public final static String FIL_CODIGO = "fil_codigo";
	public final static String CODIGO_MATERIAL = "codigoMaterial";
	public final static String CODIGO_EXAME = "codigoExame";
	public final static String PAC_DUM = "pac_dum";
	public final static String CON_CODIGO = "con_codigo";
	public final static String LAE_CODIGO = "lae_codigo";
	public final static String ELE_XML_LAB_EXTERNO = "ele_xmllabexterno";
	public final static String EXA_DESCRICAO = "exa_descricao";
	public final static String MCO_DESCRICAO = "mco_descricao";
	public final static String REC_KODIGO = "rec_kodigo";
	/**
	 * Label kinds handed to ImprimirEtiquetasColetaTriagem through tipoEtiq. A tipoEtiq of 0 means
	 * none has been chosen yet, and each label or recipient helper then falls back to TIPO_TRIAGEM
	 * when agruparInterface is 1 and to TIPO_COLETA otherwise.
	 */
	public final static int TIPO_COLETA = 1;
	public final static int TIPO_TRIAGEM = 2;
	public final static int TIPO_COLETA_SELECIONADA = 3;
	public final static int TIPO_TRIAGEM_SELECIONADA = 4;

	/**
	 * Static, so a value written through setTipoEtiqueta or by carregarRequisicao is seen by every
	 * instance and every static helper. Nothing in this class sets it back to 0, so the
	 * agruparInterface fallback only takes effect while no kind has been chosen yet.
	 */
	public static int tipoEtiq = 0;
	public boolean enviarUsandoWS = false;
	public boolean isEnviarRequisicaoWebService = false;
	/**
	 * Static map that setListaEstornados replaces wholesale; the setter keeps the caller's map
	 * object, so later changes the caller makes to it are visible through this field.
	 */
	public static HashMap<String, String> listaEstornados;

	/**
	 * Although an instance method, it writes the static tipoEtiq, changing the label kind for all
	 * instances and for the static helpers that print labels and recipients.
	 */
	public void setTipoEtiqueta(int tipoEtiqueta) {
		tipoEtiq = tipoEtiqueta;
	}

	/**
	 * Shared by all instances. setCondicaoExamesDesm copies the elements in, while
	 * getCondicaoExamesDesm returns this live list, so a caller that modifies the returned list
	 * changes the state every instance sees.
	 */
	private static ArrayList<InterfaceDesmembrar> examesDesm = new ArrayList<InterfaceDesmembrar>();

	public void setCondicaoExamesDesm(ArrayList<InterfaceDesmembrar> examesDesm) {
		// Clearing before addAll makes each call a replacement rather than an append. The argument
		// must not be the list returned by getCondicaoExamesDesm, because clear() would empty it
		// before its elements are copied back.
		this.examesDesm.clear();
		this.examesDesm.addAll(examesDesm);
	}

	public ArrayList<InterfaceDesmembrar> getCondicaoExamesDesm() {
		return examesDesm;
	}

	/**
	 * Agrupa as multiguias em uma única guia, substituindo o código da requisição pelo da requisição principal.
	 */
	public static List<Registro> agruparMutiguia(List<Registro> listaRequisicoes, Statement st,
			boolean isAgruparGuiasInterface, int digitosTuboFilial) {
		// The output holds one Registro per group, the chosen parent requisition. Its listaexames
		// is replaced by deduplicated exam clones, and listatodosexames holds every exam seen. A
		// null input gives an empty list rather than null.
		ArrayList<Registro> requisicoesAgrupadas = new ArrayList<Registro>();
		if (listaRequisicoes != null) {
			// Groups are keyed by the zero-padded filial followed by req_codigomae. The
			// LinkedHashMap keeps groups in the order their first member appeared, so output order
			// follows input order.
			Map<String, ArrayList<Registro>> listaRequisicoesPais = new LinkedHashMap<String, ArrayList<Registro>>();
			for (Registro req : listaRequisicoes) {

				// Each requisition must carry a non-empty listaexames as an ArrayList. Only its
				// first exam is passed to possuiAgrupamentoMultiguia, so that one exam decides
				// whether the whole requisition joins its multi-guide group.
				ArrayList<Registro> listaExames = (ArrayList<Registro>) req.getValor("listaexames");
				Registro exa = listaExames.get(0);
				// When grouping does not apply, the requisition is made its own mother, so it
				// lands in a group of its own under the key built below.
				boolean agruparMultiguia = possuiAgrupamentoMultiguia(req, exa, st, isAgruparGuiasInterface);
				if (!agruparMultiguia)
					req.setValor("req_codigomae", req.getValor("req_codigo"));

				String filial = req.getString("fil_codigo");
				filial = Funcoes.preencheZero(filial, digitosTuboFilial);
				if (listaRequisicoesPais.containsKey(filial + req.getString("req_codigomae")))
					listaRequisicoesPais.get(filial + req.getString("req_codigomae")).add(req);
				else {
					ArrayList<Registro> nova = new ArrayList<Registro>();
					nova.add(req);
					listaRequisicoesPais.put(filial + req.getString("req_codigomae"), nova);
				}
			}

			for (String key : listaRequisicoesPais.keySet()) {
				ArrayList<Registro> reqFilhas = listaRequisicoesPais.get(key);
				Registro pai = null;
				int digtosFilial = digitosTuboFilial;
				// Drops the padded filial prefix to recover req_codigomae. For example, if filial
				// pads to 001 and the mother is 1050, the key 0011050 becomes 1050. This relies on
				// the padded filial being exactly digitosTuboFilial characters long.
				key = key.substring(digtosFilial);

				// The parent is the member that is its own mother. When several members qualify
				// the last one wins, and when none does the loop below promotes the first member.
				for (Registro filha : reqFilhas)
					if (filha.contemValor("req_codigo", key) && filha.contemValor("req_codigomae", key))
						pai = filha;

				ArrayList<Registro> novaLista = new ArrayList<Registro>();
				ArrayList<String> chaves = new ArrayList<String>();
				Set<Registro> listaTodosExames = new HashSet<Registro>();
				for (Registro filha : reqFilhas) {
					// Fallback parent: the first member, renamed to the lowest guide number from
					// getReqCodigoPai. The check that follows then re-points every member,
					// including this one, at the new number.
					if (pai == null) {
						pai = filha;
						pai.setValor("req_codigo",
								getReqCodigoPai(filha.getString("fil_codigo"), filha.getString("req_codigo"), st));
						listaTodosExames.addAll((List<Registro>) pai.getValor("listaexames"));
					}
					// Every member ends up naming the parent's req_codigo as its mother, including
					// the parent itself when it was renamed above.
					if (!pai.getString("req_codigo").equalsIgnoreCase(filha.getString("req_codigomae")))
						filha.setValor("req_codigomae", pai.getString("req_codigo"));

					List<Registro> exames = (List<Registro>) filha.getValor("listaexames");

					listaTodosExames.addAll(exames);
					for (Registro exaFilha : exames) {
						// Exams are deduplicated across the whole group by exa_codigo followed by
						// mco_codigo; for example, exam GLI with material 1 gives GLI1. The chaves
						// list is shared by parent exams and split children, so a child whose
						// codes equal an exam seen earlier is skipped.
						String chave = exaFilha.getString(EXA_CODIGO) + exaFilha.getString(MCO_CODIGO);

						ArrayList<Registro> novaListaDesm = new ArrayList<Registro>();
						List<Registro> desm = (List<Registro>) exaFilha.getValor("listaexames");
						// Exam with split children: each child not yet seen is cloned into
						// novaListaDesm, and its requesting doctors are merged into the group list
						// through agrupaDadosSolicitante.
						if (desm != null && !desm.isEmpty()) {

							for (Registro exaDesm : desm) {
								chave = exaDesm.getString(EXA_CODIGO) + exaDesm.getString(MCO_CODIGO);
								if (!chaves.contains(chave)) {
									novaListaDesm.add(exaDesm.clone());
									chaves.add(chave);
								}
								agrupaDadosSolicitante(novaLista, exaDesm);
							}
							if (!novaListaDesm.isEmpty()) {
								// When at least one child was new, the exam keeps its full child
								// list under listaexamesdesmantigos and carries only the new
								// children in listaexames.
								exaFilha.setValor("listaexamesdesmantigos", exaFilha.getValor("listaexames"));
								exaFilha.substituirValor("listaexames", novaListaDesm);
							}
							// The child loop overwrote chave, so the exam's own key is rebuilt.
							// The exam itself is added only if it is unseen and contributed at
							// least one new child, so an exam whose children were all duplicates
							// is left out of the group.
							chave = exaFilha.getString(EXA_CODIGO) + exaFilha.getString(MCO_CODIGO);
							if (!chaves.contains(chave) && !novaListaDesm.isEmpty()) {
								novaLista.add(exaFilha.clone());
								chaves.add(chave);
							}
						} else {
							// Plain exam: it is added once per key, then its doctors are merged
							// into whichever copy is already in the list.
							if (!chaves.contains(chave)) {
								novaLista.add(exaFilha.clone());
								chaves.add(chave);
							}
							agrupaDadosSolicitante(novaLista, exaFilha);
						}
					}
				}
				// listatodosexames keeps every exam object of every member, deduplicated only by
				// Registro equality in the HashSet. listaexames holds the code-deduplicated
				// clones.
				List<Registro> auxTodosExames = new ArrayList<>();
				auxTodosExames.addAll(listaTodosExames);
				pai.substituirValor("listaexames", novaLista);
				pai.setValor("listatodosexames", auxTodosExames);
				requisicoesAgrupadas.add(pai);
			}
		}
		return requisicoesAgrupadas;
	}

	/**
	 * Gives every exam and split child of each requisition a one-element solicitantes list built
	 * from the requisition's med_crm, med_uf, med_conselho and med_nome. All exams of one
	 * requisition share the same list object, so appending to it through one exam changes it for
	 * all of them. listaexames must be non-null.
	 */
	public static void gravaSolicitanteExame(List<Registro> requisicoes) {
		for (Registro req : requisicoes) {
			List<Registro> medicos = new ArrayList<>();
			List<Registro> listaExames = (List<Registro>) req.getValor("listaexames");
			Registro medico = new Registro();
			medico.setValor("fil_codigo", req.getString("fil_codigo"));
			medico.setValor("requisicao", req.getString("req_codigo"));
			medico.setValor("medicoCRM", req.getString("med_crm"));
			medico.setValor("ufMedico", req.getString("med_uf"));
			medico.setValor("conselhoMedico", req.getString("med_conselho"));
			medico.setValor("nomeMedico", req.getString("med_nome"));

			medicos.add(medico);
			for (Registro exa : listaExames) {
				exa.setValor("solicitantes", medicos);
				List<Registro> listaExamesDesmembrados = (List<Registro>) exa.getValor("listaexames");
				if (!Funcoes.objectIsNull(listaExamesDesmembrados) && listaExamesDesmembrados.size() > 0) {
					for (Registro desm : listaExamesDesmembrados) {
						desm.setValor("solicitantes", medicos);
					}
				}
			}

		}
	}

	/**
	 * Merges requesting doctors for one exam into the matching entry of novaListaExames, matched
	 * on fil_codigo, exa_codigo and mco_codigo. This happens for the first matching split child
	 * and separately for the entry itself. The existing solicitantes are copied, and the first
	 * solicitante of exame is appended when its CRM, UF and conselho triple is not yet present.
	 * Example: existing [A, C] and new [B] give [A, B, C]; new [A] gives [A].
	 */
	public static void agrupaDadosSolicitante(List<Registro> novaListaExames, Registro exame) {
		// One accumulator serves the whole call, so the child match, the exam match and any later
		// matching entries all receive the same growing list.
		List<Registro> listSolicitantesFinal = new ArrayList<Registro>();

		for (Registro exa : novaListaExames) {
			String filCodigo = exa.getString("fil_codigo");
			String exaCodigo = exa.getString(EXA_CODIGO);
			String mcoCodigo = exa.getString(MCO_CODIGO);
			ArrayList<Registro> listaExames = (ArrayList<Registro>) exa.getValor("listaexames");

			if (null != listaExames && !listaExames.isEmpty()) {

				for (Registro registro : listaExames) {
					if (exame.getString("fil_codigo").equalsIgnoreCase(registro.getString("fil_codigo"))
							&& exame.getString(EXA_CODIGO).equalsIgnoreCase(registro.getString(EXA_CODIGO))
							&& exame.getString(MCO_CODIGO).equalsIgnoreCase(registro.getString(MCO_CODIGO))) {

						// Both lists must be non-null for any copying. The matched child's
						// solicitantes is overwritten below even when they are not, with whatever
						// the accumulator holds.
						List<Registro> listSolicitantesExames = (ArrayList<Registro>) registro.getValor("solicitantes");
						List<Registro> solicitantes = (ArrayList<Registro>) exame.getValor("solicitantes");
						if (!Funcoes.objectIsNull(listSolicitantesExames) && !Funcoes.objectIsNull(solicitantes)) {
							for (Registro solicitante : listSolicitantesExames) {
								listSolicitantesFinal.add(solicitante);

								// Only the first doctor of the incoming exam is considered; any
								// further doctors in its list are not merged.
								Registro solicitanteAux = solicitantes.get(0);
								if (!(solicitante.getString("medicoCRM").equalsIgnoreCase(solicitanteAux.getString("medicoCRM"))
										&& solicitante.getString("ufMedico").equalsIgnoreCase(solicitanteAux.getString("ufMedico"))
										&& solicitante.getString("conselhoMedico").equalsIgnoreCase(solicitanteAux.getString("conselhoMedico")))) {
									if (!medicoJaAdicionado(listSolicitantesFinal, solicitanteAux)) {
										listSolicitantesFinal.add(solicitantes.get(0));
									}
								}

							}
						}
						registro.setValor("solicitantes", listSolicitantesFinal);
						// Stops after the first matching child, so matching children further down
						// the list keep their own solicitantes.
						break;
					}
				}

				// This exam-level merge sits inside the check for a non-empty child list, so it
				// runs only for entries that have split children of their own.
				if (filCodigo.equalsIgnoreCase(exame.getString("fil_codigo")) && exaCodigo.equalsIgnoreCase(exame.getString(EXA_CODIGO))
						&& mcoCodigo.equalsIgnoreCase(exame.getString(MCO_CODIGO))) {

					List<Registro> listSolicitantesExames = (ArrayList<Registro>) exa.getValor("solicitantes");
					List<Registro> solicitantes = (ArrayList<Registro>) exame.getValor("solicitantes");
					if (!Funcoes.objectIsNull(listSolicitantesExames) && !Funcoes.objectIsNull(solicitantes)) {
						for (Registro solicitante : listSolicitantesExames) {
							listSolicitantesFinal.add(solicitante);

							Registro solicitanteAux = solicitantes.get(0);
							if (!(solicitante.getString("medicoCRM").equalsIgnoreCase(solicitanteAux.getString("medicoCRM"))
									&& solicitante.getString("ufMedico").equalsIgnoreCase(solicitanteAux.getString("ufMedico"))
									&& solicitante.getString("conselhoMedico").equalsIgnoreCase(solicitanteAux.getString("conselhoMedico")))) {
								if (!medicoJaAdicionado(listSolicitantesFinal, solicitanteAux)) {
									listSolicitantesFinal.add(solicitantes.get(0));
								}
							}

						}
					}
					exa.setValor("solicitantes", listSolicitantesFinal);
				}
			}
		}
	}

	/**
	 * Case-insensitive match on CRM, UF and conselho together; the name is not compared. The
	 * stored doctors' values must be non-null for equalsIgnoreCase.
	 */
	private static boolean medicoJaAdicionado(List<Registro> listSolicitantesFinal, Registro solicitanteAux) {
		for (Registro medico : listSolicitantesFinal) {
			if (medico.getString("medicoCRM").equalsIgnoreCase(solicitanteAux.getString("medicoCRM"))
					&& medico.getString("ufMedico").equalsIgnoreCase(solicitanteAux.getString("ufMedico"))
					&& medico.getString("conselhoMedico").equalsIgnoreCase(solicitanteAux.getString("conselhoMedico"))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the lowest guide number among the requisition's multi-guides, starting from the
	 * given requisition. Example: requisition 1052 in a group of 1050 and 1052 returns 1050. On
	 * SQLException the error is shown and the requisition itself is returned. The requisition must
	 * parse as an int.
	 */
	private static int getReqCodigoPai(String filial, String requisicao, Statement st) {
		String multiguiaPrincipal = requisicao;
		Integer[] multiguia = null;
		try {
			multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);

			StringBuilder multiguias = new StringBuilder("");
			for (Integer i : multiguia) {
				if (i < Integer.parseInt(multiguiaPrincipal)) {
					multiguiaPrincipal = String.valueOf(i);
				}
				if (multiguias.length() > 0) {
					multiguias.append(", ");
				}
				multiguias.append(String.valueOf(i));
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}

		return Integer.valueOf(multiguiaPrincipal);
	}

	public static boolean possuiAgrupamentoMultiguia(Registro req, Registro exa, Statement st,
			boolean agruparGuiasInterface) {
		boolean multiguia = false;
		try {
			// The interface flag short-circuits the database check. Otherwise DBUtil decides for
			// this one exam, passed as a single-value IN list built by ValorIn, together with its
			// material and lab. Any exception is shown and treated as no grouping.
			multiguia = agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, req.getString("fil_codigo"),
					req.getString("req_codigo"), ValorIn.criar(new String[] { exa.getString(EXA_CODIGO) }).toString(),
					exa.getString(MCO_CODIGO), req.getString(LAE_CODIGO));
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		}

		return multiguia;
	}

	/**
	 * Prints labels one requisition at a time. An exception from one stops the rest, and arquivar
	 * is called after each requisition inside criarEtiquetaRequisicao.
	 */
	protected void criarEtiquetas(boolean isColetaWeb, List<Registro> requisicoes, int agruparInterface, Statement st,
			Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
			boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, Callable<Boolean> arquivar) throws Exception {
		for (Registro registro : requisicoes) {
			criarEtiquetaRequisicao(isColetaWeb, registro, agruparInterface, st, st2, st3, variaveisLogin,
					agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
					imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
					digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
					utilizarCapacidadeTuboPrimario, arquivar);
		}
	}

	/**
	 * Lists exa_codigo and mco_codigo of the requisition's exams that are not excluded and whose
	 * exr_situacao is none of the six listed codes. fil_codigo and req_codigo are appended
	 * unquoted, so they must be numeric. Returns null on SQLException, and callers then store that
	 * null as the exam list.
	 */
	public static List<Registro> carregaExamesEtiquetas(Registro requisicao, Statement st) {
		StringBuilder buf = new StringBuilder();
		buf.append("select exa_codigo, mco_codigo from examerequisicao ");
		buf.append(" where fil_codigo = ").append(requisicao.getString(FIL_CODIGO));
		buf.append("   and req_codigo = ").append(requisicao.getString(REQ_CODIGO));
		buf.append("   and not exr_excluido ");
		buf.append("   and exr_situacao  <> '").append("F").append("'");
		buf.append("   and exr_situacao  <> '").append("A").append("'");
		buf.append("   and exr_situacao  <> '").append("C").append("'");
		buf.append("   and exr_situacao  <> '").append("I").append("'");
		buf.append("   and exr_situacao  <> '").append("L").append("'");
		buf.append("   and exr_situacao  <> '").append("E").append("'");
		ResultSet rs = null;
		try {
			rs = st.executeQuery(buf.toString());
			List<Registro> lista = new ArrayList<Registro>();
			while (rs.next()) {
				lista.add(new Registro(rs));
			}
			rs.close();
			return lista;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Flattens the exam list into parallel code and material arrays and prints labels through
	 * ImprimirEtiquetasColetaTriagem.criaEtiqueta with the static tipoEtiq, then calls arquivar.
	 * It also passes the requisition's codigoLabExterno value, which criarLote sets before
	 * exporting.
	 */
	protected static void criarEtiquetaRequisicao(boolean isColetaWeb, Registro requisicao, int agruparInterface,
			Statement st, Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
			boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, Callable<Boolean> arquivar) throws Exception {
		ArrayList<Registro> listaExames = (ArrayList<Registro>) requisicao.getValor("listaexames");

		ArrayList<String> listExa = new ArrayList<>();
		// arrayMat is indexed by the position just added to listExa, which keeps both arrays
		// aligned: exams (GLI,1) and (HEM,3) give codes {GLI, HEM} and materials {1, 3}. getInt
		// needs a numeric mco_codigo.
		int[] arrayMat = new int[listaExames.size()];
		for (Registro exa : listaExames) {
			listExa.add(exa.getString(EXA_CODIGO));
			arrayMat[listExa.size() - 1] = exa.getInt(MCO_CODIGO);
		}

		if (tipoEtiq == 0) {
			if (agruparInterface == 1) {
				tipoEtiq = TIPO_TRIAGEM;
			} else {
				tipoEtiq = TIPO_COLETA;
			}
		}
		// toArray() returns Object[]; copyOf with String[].class yields the typed array of the
		// same length that criaEtiqueta takes.
		String[] arrayExa = Arrays.copyOf(listExa.toArray(), listExa.toArray().length, String[].class);

		ImprimirEtiquetasColetaTriagem.criaEtiqueta(isColetaWeb, requisicao.getString("fil_codigo"),
				requisicao.getString("req_codigo"), arrayExa, arrayMat, true, "R", st, st2, st3, variaveisLogin,
				tipoEtiq, true, null, null, true, true, requisicao.getString("codigoLabExterno"), false,
				agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
				imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
				agruparInterface, digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
				utilizarCapacidadeTuboPrimario, false);

		arquivar.call();
	}

	/**
	 * Same tipoEtiq fallback as criarEtiquetaRequisicao, then creates recipients limited to the
	 * given exam and material and calls arquivar. The variant below differs only in calling the
	 * lot-creation screen's recipient method.
	 */
	protected static void criarRecipienteRequisicao(Registro requisicao, boolean isColetaWeb, Statement st,
			Statement st2, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
			Callable<Boolean> arquivar, int agruparInterface, boolean agruparGuiasInterface, String exame,
			String material) throws Exception {
		if (tipoEtiq == 0) {
			if (agruparInterface == 1) {
				tipoEtiq = TIPO_TRIAGEM;
			} else {
				tipoEtiq = TIPO_COLETA;
			}
		}

		ImprimirEtiquetasColetaTriagem.criaRecipiente(isColetaWeb, requisicao.getString("fil_codigo"),
				requisicao.getString("req_codigo"), tipoEtiq, true, true, st, st2, digitosTuboFilial, digitosTuboRequisicao,
				digitosTuboTubo, agruparInterface, agruparGuiasInterface, exame, material);
		arquivar.call();
	}

	protected static void criarRecipienteRequisicaoTelaCriarLote(Registro requisicao, boolean isColetaWeb, Statement st,
			Statement st2, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
			Callable<Boolean> arquivar, int agruparInterface, boolean agruparGuiasInterface, String exame,
			String material) throws Exception {
		if (tipoEtiq == 0) {
			if (agruparInterface == 1) {
				tipoEtiq = TIPO_TRIAGEM;
			} else {
				tipoEtiq = TIPO_COLETA;
			}
		}

		ImprimirEtiquetasColetaTriagem.criaRecipienteTelaCriarLote(isColetaWeb, requisicao.getString("fil_codigo"),
				requisicao.getString("req_codigo"), tipoEtiq, true, true, st, st2, digitosTuboFilial,
				digitosTuboRequisicao, digitosTuboTubo, agruparInterface, agruparGuiasInterface, exame, material);
		arquivar.call();
	}

	/**
	 * Looks up each exam's split children for the lab and stores them, possibly as an empty list,
	 * under the exam's own listaexames, so parents stay in place with their children nested. Any
	 * exception is rethrown as ThreadDaoException carrying only the message.
	 */
	public static void carregarExamesDesmembrados(Registro requisicao, LaboratorioExterno labSelecionado, Statement st)
			throws Exception {
		try {
			Set<String> chaves = new HashSet<String>();
			List<Registro> desmembrados = new ArrayList<Registro>();
			List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
			for (Registro exa : exames) {
				List<Registro> desm = getExamesDesmembrados(requisicao.getString("fil_codigo"), exa, labSelecionado.codigoLab,
						chaves, st);
				exa.setValor("listaexames", desm);
				if (desm == null || desm.isEmpty()) {
					if (labSelecionado.protocolo != Protocolo.SaoMarcos) {
						String chave = exa.getString(EXA_CODIGO) + exa.getString(MCO_CODIGO);
						if (!chaves.contains(chave)) {
							desmembrados.add(exa);
						}
						chaves.add(chave);
					}
				} else
					desmembrados.addAll(desm);
			}
		} catch (Exception e) {
			throw new ThreadDaoException(e.getMessage());
		}

	}

	/**
	 * Unlike carregarExamesDesmembrados, this replaces each exam that has split children with
	 * those children in the flat list. Example: exams [A, B, C], where B splits into B1 and B2,
	 * become [A, C, B1, B2].
	 */
	public static void carregarDesmembrados(Registro requisicao, LaboratorioExterno labSelecionado, Statement st)
			throws Exception {
		try {
			Set<String> chaves = new HashSet<String>();
			List<Registro> desmembrados = new ArrayList<Registro>();
			List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
			ArrayList<Integer> listaKey = new ArrayList<Integer>();
			for (int i = 0; i < exames.size(); i++) {
				List<Registro> desm = getExamesDesmembrados(requisicao.getString("fil_codigo"), exames.get(i),
						labSelecionado.codigoLab, chaves, st);
				if (desm != null && !desm.isEmpty()) {
					desmembrados.addAll(desm);
					listaKey.add(i);
				}
			}

			// remove do fim para o início para não deslocar os índices ainda não removidos
			for (int j = listaKey.size() - 1; j >= 0; j--) {
				// key is an int, so List.remove(int) removes by position rather than by value.
				int key = listaKey.get(j);
				exames.remove(key);
			}
			exames.addAll(desmembrados);
		} catch (Exception e) {
			throw new ThreadDaoException(e.getMessage());
		}

	}

	/**
	 * Returns one clone of the parent per configured split row, swapping codes: the child's codes
	 * go into exa_codigo and mco_codigo, and the parent's into exa_kodigo and mco_kodigo. Example:
	 * parent (HEM, 1) with row (HB, 2) gives a clone with exa_codigo HB, mco_codigo 2, exa_kodigo
	 * HEM and mco_kodigo 1. Each child key is added to chaves. An unconfigured parent yields an
	 * empty list, never null.
	 */
	public static List<Registro> getExamesDesmembrados(String filial, Registro pai, String labexterno,
			Set<String> chaves, Statement st) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append(
				"select e.exa_descricao, a.exa_codigo, a.mco_codigo, a.exa_kodigo, a.mco_kodigo, '' as dadosadicionais, 0 as exr_volumediurese, b.ele_xmllabexterno as ele_xmllabexterno ");
		sql.append("  from examematcoletalabextdesm a ");
		sql.append(
				"  left join examematcoletalabexterno b on a.fil_codigo = b.fil_codigo and b.exa_codigo = a.exa_kodigo and b.mco_codigo = a.mco_kodigo and a.lae_codigo = b.lae_codigo ");
		sql.append(" left join exames e on a.fil_codigo = e.fil_codigo and a.exa_kodigo = e.exa_codigo ");
		sql.append(" where a.fil_codigo = ").append(filial);
		// Only exa_codigo is escaped as text. filial, mco_codigo and labexterno go in unquoted and
		// must be numeric.
		sql.append("   and a.exa_codigo = ").append(StringUtil.textoDBEscape(pai.getString(EXA_CODIGO)));
		sql.append("   and a.mco_codigo = ").append(pai.getString(MCO_CODIGO));
		sql.append("   and a.lae_codigo = ").append(labexterno);

		List<Registro> desmembrados = new ArrayList<Registro>();
		ResultSet rs = st.executeQuery(sql.toString());
		while (rs.next()) {

			Registro registro = pai.clone();
			registro.setValor("exa_descricao", rs.getString("exa_descricao"));
			registro.setValor(EXA_CODIGO, rs.getString("exa_kodigo"));
			registro.setValor(MCO_CODIGO, rs.getString("mco_kodigo"));
			registro.setValor("exa_kodigo", rs.getString(EXA_CODIGO));
			registro.setValor("mco_kodigo", rs.getString(MCO_CODIGO));
			registro.setValor("ele_xmllabexterno", rs.getString("ele_xmllabexterno"));

			String chave = rs.getString("exa_kodigo") + rs.getString("mco_kodigo");

			desmembrados.add(registro);
			chaves.add(chave);
		}

		return desmembrados;
	}

	/**
	 * Overload for unselected labels; it forwards with etiquetaSelecionada false.
	 */
	public RetornoImpressaoEtiquetas criarLote(List<Registro> listaRequisicoes, boolean isColetaWeb,
			int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin,
			boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
			boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao,
			int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao,
			String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
			RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar,
			Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, String filialPadrao,
			Statement stEstorno) {
		return criarLote(listaRequisicoes, false, isColetaWeb, agruparInterface, st, st2, st3, variaveisLogin,
				agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
				imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
				digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario,
				tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras, retorno, tipoEtiquetaSoroteca,
				arquivar, anular, mapInfoComplementar, filialPadrao, stEstorno);
	}

	/**
	 * Sets codigoLote on retorno to the new lot number once one lab group is exported and printed.
	 * It sets -1 on empty input, missing extra data, a rejected lab configuration, a failed write,
	 * or when no group succeeds. Requisitions are split by external lab, and each lab group is
	 * validated, enriched, numbered, written by gravarLote and handed to the protocol's
	 * Exportador. The method returns right after the first successful group, so groups for other
	 * labs are not exported in that call.
	 */
	public RetornoImpressaoEtiquetas criarLote(List<Registro> listaRequisicoes, boolean etiquetaSelecionada,
			boolean isColetaWeb, int agruparInterface, Statement st, Statement st2, Statement st3, String variaveisLogin,
			boolean agruparGuiasInterface, String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
			boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao,
			int digitosTuboTubo, boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao,
			String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
			RetornoImpressaoEtiquetas retorno, String tipoEtiquetaSoroteca, Callable<Boolean> arquivar,
			Callable<Boolean> anular, Map<String, List<InfoComplementar>> mapInfoComplementar, String filialPadrao,
			Statement stEstorno) {

		// Empty input returns -1 without touching the database.
		if (listaRequisicoes == null || listaRequisicoes.isEmpty()) {
			retorno.setCodigoLote(-1);
			return retorno;
		}
		boolean pararProcesso = false;
		List<Registro> novaLista = new ArrayList<Registro>();
		List<Registro> novaListaExame = new ArrayList<Registro>();
		Registro exame = new Registro();
		ArrayList<Registro> listaExames = new ArrayList<Registro>();
		for (Registro regRequisicoes : listaRequisicoes) {
			HashMap<String, ArrayList<Registro>> mapExame = new HashMap<String, ArrayList<Registro>>();
			// Selected-label path: exams are gathered per lae_codigo. Each exam with a lab code is
			// written back with lae_codigo and listaexames from each lab key in turn, so the last
			// key iterated wins. It is then added to a ListaRegistro, which keeps one record per
			// exa_codigo and mco_codigo. The requisition is cloned once with that list and keeps
			// its own lae_codigo.
			if (etiquetaSelecionada) {
				novaListaExame = new ListaRegistro();
				List<Registro> listaExame = (List<Registro>) regRequisicoes.getValor("listaexames");
				if (listaExame != null) {
					for (int i = 0; i < listaExame.size(); i++) {
						exame = listaExame.get(i);
						String labExterno = exame.getString("lae_codigo");

						if (!Funcoes.textoVazio(labExterno)) {
							if (mapExame.containsKey(labExterno)) {
								mapExame.get(labExterno).add(exame);
							} else {
								ArrayList<Registro> lista = new ListaRegistro();
								lista.add(exame);
								mapExame.put(labExterno, lista);
							}

							for (String key : mapExame.keySet()) {
								Registro req = listaExame.get(i);
								req.setValor("lae_codigo", key);
								req.substituirValor("listaexames", mapExame.get(key));
								novaListaExame.add(req);
							}
						}
					}

				}
				Registro requisicao = regRequisicoes.clone();
				requisicao.setValor("listaexames", novaListaExame);
				novaLista.add(requisicao);
			} else {
				// Normal path: one clone of the requisition per distinct lae_codigo among its
				// exams; exams with an empty lab code are dropped. Example: exams X at lab 3, Y at
				// lab 5 and Z with none give two clones, lab 3 with [X] and lab 5 with [Y].
				// HashMap iteration makes the clone order unspecified.
				listaExames = (ArrayList<Registro>) regRequisicoes.getValor("listaexames");
				for (int i = 0; i < listaExames.size(); i++) {
					String labExterno = listaExames.get(i).getString("lae_codigo");
					if (!Funcoes.textoVazio(labExterno)) {
						if (mapExame.containsKey(labExterno)) {
							mapExame.get(labExterno).add(listaExames.get(i));
						} else {
							ArrayList<Registro> lista = new ListaRegistro();
							lista.add(listaExames.get(i));
							mapExame.put(labExterno, lista);
						}
					}
				}

				for (String key : mapExame.keySet()) {
					Registro req = regRequisicoes.clone();
					req.setValor("lae_codigo", key);
					req.substituirValor("listaexames", mapExame.get(key));
					novaLista.add(req);
				}
			}
		}

		// Requisition clones grouped by lab code; each key is one lot candidate, visited in
		// HashMap order.
		HashMap<String, ArrayList<Registro>> mapReq = new HashMap<String, ArrayList<Registro>>();
		for (Registro registro : novaLista) {
			String codigoLabExterno = registro.getString("lae_codigo");
			if (mapReq.containsKey(codigoLabExterno)) {
				mapReq.get(codigoLabExterno).add(registro);
			} else {
				ArrayList<Registro> lista = new ArrayList<Registro>();
				lista.add(registro);
				mapReq.put(codigoLabExterno, lista);
			}
		}

		for (String key : mapReq.keySet()) {
			List<Registro> listaReq = mapReq.get(key);

			LaboratorioExterno labExterno = LaboratorioExterno.getLabExterno(key, st, false, filialPadrao);
			// A rejected configuration sets pararProcesso and ends the loop, so every remaining
			// lab is skipped and -1 is returned.
			if (validarConfiguracao(labExterno.configuracao, true, labExterno, isColetaWeb)) {

				for (Registro registro : listaReq) {
					// A failure loading split children shows the error and stops enriching this
					// group, but the group still goes on to numbering and export.
					try {
						carregarExamesDesmembrados(registro, labExterno, st);
					} catch (Exception e) {
						ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
								"Não foi possível carregar exames desmembrados.\n" + e.getMessage(), e.getStackTrace());
						break;
					}

					// Extra per-protocol data: web runs use DadosAdicionaisWeb with
					// mapInfoComplementar and st2, and desktop runs use DadosAdicionais. A null
					// from the factory means the protocol needs none. A false from the loader
					// aborts the whole call with faltaDadosAdicionais set.
					if (isColetaWeb) {
						DadosAdicionaisWeb dadosAdicionaisWeb = FabricaExportador
								.novoDadosAdicionaisWeb(labExterno.protocolo);
						if (dadosAdicionaisWeb != null) {
							if (!dadosAdicionaisWeb.carregaAdicionaisWeb(labExterno.codigoLab, registro, mapInfoComplementar,
									st2)) {
								pararProcesso = true;
								break;
							}
						}
					} else {
						DadosAdicionais dadosAdicionais = FabricaExportador.novoDadosAdicionais(labExterno.protocolo);
						if (dadosAdicionais != null) {
							if (!dadosAdicionais.carregaAdicionais(labExterno.codigoLab, registro)) {
								pararProcesso = true;
								break;
							}
						}

					}
				}
				if (pararProcesso) {
					retorno.setFaltaDadosAdicionais(pararProcesso);
					retorno.setCodigoLote(-1);
					return retorno;
				}
				// The original text is kept so it can be restored on any failure below, while a
				// fresh copy is read through CriaLoteExportacao.atualizaConfiguracao for the
				// export.
				String configuracaoOriginal = labExterno.configuracao;
				labExterno.configuracao = CriaLoteExportacao.atualizaConfiguracao(labExterno.codigoLab, st, filialPadrao);
				Exportador exp = FabricaExportador.novoExportador(labExterno.protocolo);

				try {
					// The lot number is the text from retornaCodigoLote parsed as an int, raised
					// to the exporter's highest known lot when that is larger. A filialPadrao of
					// 215 in front of a seven-character sequence already exceeds Integer.MAX_VALUE
					// (2147483647). Parsing then throws, and the catch below calls anular and
					// skips this lab. A failed sequence read yields 0, which leaves the exporter's
					// value.
					int novoLote = Integer.valueOf(retornaCodigoLote(labExterno.codigoLab, st, filialPadrao));
					String codigoConvenio = StringUtil.getValor(labExterno.configuracao, "codigoConvenio");
					StringUtil.getValor(labExterno.configuracao, "adicionalLote");
					StringUtil.getValor(labExterno.configuracao, "naoEnviarObsRequisicao").equalsIgnoreCase("true");
					int maiorLote = exp.getMaiorCodigoLote(String.valueOf(novoLote), codigoConvenio, labExterno, st,
							filialPadrao);
					if (novoLote < maiorLote)
						novoLote = maiorLote;

					String tagParamRelacionamento = "paramrelacionamento";
					// If the original configuration had a non-empty paramrelacionamento that the
					// renumbered XML lacks, the element is appended again so the value survives
					// atualizaNumeroLote.
					String paramRelacionamento = StringUtil.getValor(configuracaoOriginal, tagParamRelacionamento);
					String xmlConfiguracao = IntegracaoLabExternoUtil.atualizaNumeroLote(labExterno.configuracao,
							novoLote);
					if (!Funcoes.textoVazio(paramRelacionamento)
							&& Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracao, tagParamRelacionamento))) {
						xmlConfiguracao += "\n<" + tagParamRelacionamento + ">";
						xmlConfiguracao += paramRelacionamento;
						xmlConfiguracao += "</" + tagParamRelacionamento + ">";
					}
					ArrayList<Registro> requisicoes = null;
					// For this protocol, exams already flagged exa_exportado are removed before
					// writing, and the full list is kept under lista_exames_original. The
					// requisitions in mapReq are modified in place.
					if (labExterno.protocolo == Protocolo.DBV2) {
						List<Registro> regOriginal = mapReq.get(key);
						for (Registro req : regOriginal) {
							List<Registro> exameOriginal = (List<Registro>) req.getValor("listaexames");
							ArrayList<Registro> aux = new ArrayList<Registro>();
							aux.addAll(exameOriginal.stream().filter((item) -> !item.getBoolean("exa_exportado"))
									.collect(Collectors.toList()));
							req.setValor("listaexames", aux);
							req.setValor("lista_exames_original", exameOriginal);
						}

						requisicoes = gravarLote(novoLote, labExterno, regOriginal, st, isColetaWeb,
								agruparGuiasInterface, filialPadrao, variaveisLogin);
					} else
						requisicoes = gravarLote(novoLote, labExterno, mapReq.get(key), st, isColetaWeb,
								agruparGuiasInterface, filialPadrao, variaveisLogin);

					// gravarLote returns null only when gravarDesmembrados reports failure; anular
					// is called and -1 is returned at once.
					if (requisicoes == null) {
						anular.call();
						retorno.setCodigoLote(-1);
						return retorno;
					}

					// Each requisition stores its zero-based position under a key equal to its own
					// req_codigo; for example, requisition 1050 first in the list gets 1050 mapped
					// to 0. The lab code goes under codigoLabExterno, which
					// criarEtiquetaRequisicao reads.
					int pos = 0;
					for (Registro registro : requisicoes) {
						registro.setValor(registro.getString(REQ_CODIGO), pos);
						registro.setValor("codigoLabExterno", labExterno.codigoLab);
						pos++;
					}
					// Export with reenvio false and ordering 0. The exporter receives the
					// configuration read above, not the original text.
					retorno = exp.exportarExames(labExterno.codigoLab, String.valueOf(novoLote), labExterno.configuracao,
							false, requisicoes, 0, isColetaWeb, agruparInterface, st,
							st2, st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial,
							imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
							agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao,
							digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao,
							tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar, anular,
							labExterno, labExterno.agruparMultiguias, filialPadrao, stEstorno);

					// Not printed: the original configuration is restored, anular is called and
					// the next lab group is tried. Printed: arquivar runs before and after
					// salvarConfiguracao, and the lot number is returned.
					if (!retorno.isImprimiu()) {
						labExterno.configuracao = configuracaoOriginal;
						anular.call();
					} else {
						arquivar.call();
						labExterno.salvarConfiguracao(st, isColetaWeb, filialPadrao);
						arquivar.call();
						retorno.setCodigoLote(novoLote);
						return retorno;
					}
				} catch (Exception e) {
					// Any exception, including a NumberFormatException from the lot number,
					// restores the configuration, calls anular and moves on to the next lab. An
					// exception thrown by anular itself is only printed.
					labExterno.configuracao = configuracaoOriginal;
					try {
						anular.call();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					continue;
				}

			} else {
				pararProcesso = true;
				break;
			}
		}
		// Reached when no group was printed or a configuration was rejected.
		retorno.setCodigoLote(-1);
		return retorno;
	}

	/**
	 * Returns a clone of the requisition whose req_codigo matches, keeping only exams whose
	 * exa_codigo equals any selected code, ignoring case. With no match it returns a clone of the
	 * last requisition with an empty list. With an empty input list it returns a new empty
	 * Registro. A code listed twice, such as GLI and gli, adds the exam twice.
	 */
	public Registro getExameSelecionado(String requisicao, String[] exameSelecionado,
			List<Registro> listaRequisicoesDB) {
		Registro exame = null;
		Registro registro = new Registro();

		for (Registro reg : listaRequisicoesDB) {
			ArrayList<Registro> listaExames = new ArrayList<Registro>();
			listaExames = (ArrayList<Registro>) reg.getValor("listaexames");
			registro = reg.clone();
			List<Registro> listaExame = new ArrayList<>();
			for (int i = 0; i < listaExames.size(); i++) {
				String exaCodigo = listaExames.get(i).getString(EXA_CODIGO);
				String reqCodigo = reg.getString(REQ_CODIGO);
				for (int j = 0; j < exameSelecionado.length; j++) {
					if (exaCodigo.equalsIgnoreCase(exameSelecionado[j]) && reqCodigo.equalsIgnoreCase(requisicao)) {
						exame = listaExames.get(i);
						listaExame.add(exame);
					}
				}
			}
			registro.setValor("listaexames", listaExame);
			if (reg.getString(REQ_CODIGO).equalsIgnoreCase(requisicao))
				return registro;
		}
		return registro;
	}

	/**
	 * Runs three queries on st and writes the results into registro. metodoEnvio is POST when a
	 * lot row for this requisition, or its mother under multi-guide grouping, already holds a
	 * webservice return for the lab, and PUT otherwise. temretornows and lex_codigo come from one
	 * lot row. Each exam gets exameNovo true when it has no lot exam row for the lab. gravarLote
	 * calls this before inserting the requisition's rows.
	 */
	public int descobriMetodoEnvioWebService(Registro registro, LaboratorioExterno labExterno, Statement st,
			boolean isAgruparGuiasInterface) throws Exception {
		boolean agruparMultiguia = agruparMultiguia(registro.getString("fil_codigo"), registro.getString(REQ_CODIGO), st,
				isAgruparGuiasInterface);

		ResultSet resultSet = null;
		StringBuilder sql = new StringBuilder();
		try {

			sql.append(
					" select (case when (count(1) > 0) then 'POST' else 'PUT' end) as metodoEnvio from loteexternorequisicao ");
			sql.append("  where fil_kodigo = ").append(registro.getString(FIL_CODIGO));
			// The IN list includes req_codigomae only when grouping applies and a mother is set;
			// for example, requisition 1052 with mother 1050 queries req_codigo in (1052,1050).
			if (agruparMultiguia && !Funcoes.textoVazio(registro.getString("req_codigomae")))
				sql.append(" and req_codigo in (").append(registro.getString(REQ_CODIGO)).append(",")
						.append(registro.getString("req_codigomae")).append(")");
			else
				sql.append(" and req_codigo in (").append(registro.getString(REQ_CODIGO)).append(")");
			sql.append("    and lae_codigo = ").append(labExterno.codigoLab);
			sql.append("    and leq_retornows is not null ");

			resultSet = st.executeQuery(sql.toString());
			if (resultSet.next()) {
				registro.setValor("metodoEnvio", resultSet.getString("metodoEnvio"));
			}

			sql.setLength(0);
			resultSet.close();
			resultSet = null;
			sql.append(
					"select lex_codigo as lote,  coalesce(length(leq_retornows),0) > 0 as retorno from loteexternorequisicao ");
			sql.append(" where fil_kodigo = ").append(registro.getString(FIL_CODIGO));
			sql.append(" and lae_codigo = ").append(labExterno.codigoLab);
			if (agruparMultiguia && !Funcoes.textoVazio(registro.getString("req_codigomae")))
				sql.append(" and req_codigo in (").append(registro.getString(REQ_CODIGO)).append(",")
						.append(registro.getString("req_codigomae")).append(")");
			else
				sql.append(" and req_codigo in (").append(registro.getString(REQ_CODIGO)).append(")");

			resultSet = st.executeQuery(sql.toString());
			// There is no ORDER BY, so when the requisition sits in several lots the row read here
			// is whichever the database returns first.
			if (resultSet.next()) {
				registro.setValor("temretornows", resultSet.getBoolean("retorno"));
				registro.setValor("lex_codigo", resultSet.getInt("lote"));
			}

			List<Registro> exames = (ArrayList<Registro>) registro.getValor("listaexames");
			if (exames != null && !exames.isEmpty()) {
				for (Registro exame : exames) {
					sql = new StringBuilder();
					resultSet = null;

					sql.append(" select (case when (count(1) > 0) then 'false' else 'true' end) as exameNovo ");
					sql.append(" from loteexternoexamerequisicao  where fil_kodigo = ")
							.append(registro.getString(FIL_CODIGO));
					sql.append(" and req_codigo = ").append(registro.getString(REQ_CODIGO));
					sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getString(EXA_CODIGO)));
					sql.append(" and mco_codigo = ").append(exame.getString(MCO_CODIGO));
					sql.append(" and lae_codigo = ").append(labExterno.codigoLab).append(";");

					resultSet = st.executeQuery(sql.toString());
					if (resultSet.next()) {
						exame.setValor("exameNovo", resultSet.getBoolean("exameNovo"));
					}
				}
			}
		} finally {

			if (resultSet != null)
				resultSet.close();
		}

		// Returns lex_codigo as now stored on registro, which is the value it already had when no
		// lot row matched.
		return registro.getInt("lex_codigo");
	}

	/**
	 * Writes one loteexterno header. Then, for each requisition with exams, it writes a
	 * loteexternorequisicao row, one loteexternoexamerequisicao row per distinct exam and
	 * material, one recipient row per tube and the split child rows, and marks each exam exported
	 * through CriaLoteExportacao. Returns the requisitions written, an empty list when st is null,
	 * or null if a split write fails. Web runs execute on st directly; desktop runs go through
	 * Conexao.execute for the given filial.
	 */
	public ArrayList<Registro> gravarLote(int novoLote, LaboratorioExterno labExterno, List<Registro> listaRequisicoes,
			Statement st, boolean isColetaWeb, boolean isAgruparGuiasInterface, String filial, String usuario)
			throws Exception {
		ArrayList<Registro> retorno = new ArrayList<Registro>();
		if (st != null) {
			ConstrutorInsert insert = new ConstrutorInsert("loteexterno");
			insert.addCampoValor(FIL_CODIGO, filial);
			insert.addCampoValor(LEX_CODIGO, novoLote);
			insert.addCampoValor(LAE_CODIGO, labExterno.codigoLab);
			insert.addCampoValor(LEX_DATAHORA, "current_timestamp");
			insert.addCampoValor(USR_CODCRIACAO, usuario, true);
			if (isColetaWeb) {
				st.execute(insert.getSQL());
			} else {
				Conexao.execute(filial, st, insert.getSQL());
			}

			for (Registro req : listaRequisicoes) {

				ArrayList<Registro> listaExames = (ArrayList<Registro>) req.getValor("listaexames");

				// Requisitions without exams get no rows and are left out of the returned list.
				if ((listaExames == null) || (listaExames != null && listaExames.isEmpty()))
					continue;

				descobriMetodoEnvioWebService(req, labExterno, st, isAgruparGuiasInterface);

				retorno.add(req);
				insert.limpar(TABELA_LOTEEXTERNOREQUISICAO);
				insert.addCampoValor(FIL_CODIGO, filial);
				insert.addCampoValor(FIL_KODIGO, req.getString(FIL_CODIGO));
				insert.addCampoValor(LEX_CODIGO, novoLote);
				insert.addCampoValor(REQ_CODIGO, req.getString(REQ_CODIGO));
				insert.addCampoValor(LAE_CODIGO, req.getString(LAE_CODIGO));
				// novoLote is always recorded. lex_codigo is set only when it is null, so a
				// requisition keeps any number descobriMetodoEnvioWebService read from an existing
				// lot row.
				req.setValor("novoLote", novoLote);

				if (req.nulo(LEX_CODIGO))
					req.setValor(LEX_CODIGO, novoLote);

				if (isColetaWeb) {
					st.executeUpdate(insert.getSQL());
				} else {
					Conexao.execute(filial, st, insert.getSQL());
				}

				// A duplicate exam and material pair is written only once per requisition. Every
				// exam, duplicate or not, still receives fil_codigo and req_codigo and is passed
				// to CriaLoteExportacao.quantidadeTuboRecipiente.
				Set<String> chaves = new HashSet<String>();
				for (Registro exa : listaExames) {
					String externo = exa.getString(LAE_CODIGO);
					String chave = exa.getString(EXA_CODIGO) + exa.getString(MCO_CODIGO);

					exa.setValor(FIL_CODIGO, req.getString(FIL_CODIGO));
					exa.setValor(REQ_CODIGO, req.getInt(REQ_CODIGO));
					CriaLoteExportacao.quantidadeTuboRecipiente(exa, st);
					if (!chaves.contains(chave)) {
						insert.limpar(TABELA_LOTEEXTERNOEXAMEREQUISICAO);
						insert.addCampoValor(FIL_CODIGO, filial);
						insert.addCampoValor(FIL_KODIGO, req.getString(FIL_CODIGO));
						insert.addCampoValor(LEX_CODIGO, novoLote);
						insert.addCampoValor(LAE_CODIGO, externo);
						insert.addCampoValor(REQ_CODIGO, req.getString(REQ_CODIGO));
						insert.addCampoValor(EXA_CODIGO, exa.getString(EXA_CODIGO), true);
						insert.addCampoValor(MCO_CODIGO, exa.getString(MCO_CODIGO));

						if (isColetaWeb) {
							st.executeUpdate(insert.getSQL());
						} else {
							Conexao.execute(filial, st, insert.getSQL());
						}

						// rec_kodigo arrives as a java.sql.Array from the array_agg column; an
						// empty array, or one holding only blank text, writes no recipient rows.
						// Otherwise its text form is stripped of braces and split on commas,
						// giving one row per tube, so {12,15} writes tubes 12 and 15.
						if (exa.getValor("rec_kodigo") != null && exa.getValor("rec_kodigo") instanceof Array) {
							String[] valores = (String[]) ((Array) exa.getValor("rec_kodigo")).getArray();
							if (valores.length > 0 && (valores.length != 1 || !Funcoes.textoVazio(valores[0]))) {
								String[] recipientes = StringUtil.limpaString(exa.getString(REC_KODIGO), new String[] { "{", "}" })
										.split(",");

								for (String tubo : recipientes) {
									insert.limpar(TABELA_LOTEEXTERNOEXAMEREQUISICAORECIP);
									insert.addCampoValor(FIL_CODIGO, filial);
									insert.addCampoValor(FIL_KODIGO, req.getString(FIL_CODIGO));
									insert.addCampoValor(LEX_CODIGO, novoLote);
									insert.addCampoValor(LAE_CODIGO, exa.getString(LAE_CODIGO));
									insert.addCampoValor(REQ_CODIGO, req.getString(REQ_CODIGO));
									insert.addCampoValor(EXA_CODIGO, exa.getString(EXA_CODIGO), true);
									insert.addCampoValor(MCO_CODIGO, exa.getString(MCO_CODIGO));
									insert.addCampoValor(REC_CODIGO, tubo);

									if (isColetaWeb) {
										st.executeUpdate(insert.getSQL());
									} else {
										Conexao.execute(filial, st, insert.getSQL());
									}
								}
							}
						}

						// Split children are written after the exam row. A false return makes the
						// method return null at once, leaving rows already executed in place for
						// the caller, which then calls anular.
						List<Registro> desmembrados = (List<Registro>) exa.getValor("listaexames");
						if (desmembrados != null && !desmembrados.isEmpty()) {
							if (!gravarDesmembrados(novoLote, exa, labExterno, st, isColetaWeb, filial)) {
								return null;
							}

						}
						insert.addCampoValor(MCO_DESCRICAO, exa.getString(MCO_DESCRICAO));

						// The key is recorded only after the writes, so the check above skips
						// later copies of this exam within the same requisition.
						chaves.add(chave);

						CriaLoteExportacao.gravarExamesExportados(req, exa, st, isColetaWeb, usuario);

					}
				}

			}

		}

		return retorno;
	}

	/**
	 * Writes one loteexternoexamerequisicaodesm row per child, with the parent's codes as
	 * exa_codigo and mco_codigo and the child's as exa_kodigo and mco_kodigo. fil_codigo and
	 * req_codigo are read from the parent exam, which gravarLote fills just before calling.
	 * Returns true whenever it finishes; write errors surface as exceptions.
	 */
	public boolean gravarDesmembrados(int novoLote, Registro exa, LaboratorioExterno labExterno, Statement st,
			boolean isColetaWeb, String filial) throws Exception {
		ArrayList<Registro> listaExames = (ArrayList<Registro>) exa.getValor("listaexames");
		for (Registro desm : listaExames) {
			ConstrutorInsert insert = new ConstrutorInsert(TABELA_LOTEEXTERNOEXAMEREQUISICAODESM);

			insert.addCampoValor(FIL_CODIGO, filial);
			insert.addCampoValor(FIL_KODIGO, exa.getString(FIL_CODIGO));
			insert.addCampoValor(LEX_CODIGO, novoLote);
			insert.addCampoValor(LAE_CODIGO, labExterno.codigoLab);
			insert.addCampoValor(REQ_CODIGO, exa.getString(REQ_CODIGO));
			insert.addCampoValor(EXA_CODIGO, exa.getString(EXA_CODIGO), true);
			insert.addCampoValor(MCO_CODIGO, exa.getString(MCO_CODIGO));
			insert.addCampoValor(EXA_KODIGO, desm.getValor(EXA_CODIGO), true);
			insert.addCampoValor(MCO_KODIGO, desm.getValor(MCO_CODIGO));

			if (isColetaWeb) {
				st.executeUpdate(insert.getSQL());
			} else {
				Conexao.execute(filial, st, insert.getSQL());
			}
		}
		return true;
	}

	/**
	 * Stamps exr_dataloteexterno and usr_codloteexterno with Variaveis.login on one exam row. The
	 * finally block closes st through Conexao.fecharStatement even on success, so the caller
	 * cannot reuse that statement afterwards.
	 */
	private static void gravarExamesExportados(Registro req, Registro exa, Statement st) throws Exception {
		try {
			StringBuilder bui = new StringBuilder();
			bui.append("update examerequisicao \n");
			bui.append("set exr_dataloteexterno = current_timestamp, \n");
			bui.append("    usr_codloteexterno = ").append(StringUtil.textoDBEscape(Variaveis.login)).append(" \n");
			bui.append("where \n");
			bui.append("  fil_codigo = ").append(req.getValor(FIL_CODIGO)).append(" and \n");
			bui.append("  req_codigo = ").append(req.getValor(REQ_CODIGO)).append(" and \n");
			bui.append("  exa_codigo = ").append(StringUtil.textoDBEscape(exa.getString(EXA_CODIGO))).append(" and \n");
			bui.append("  mco_codigo = ").append(exa.getString(MCO_CODIGO));

			Conexao.executeUpdate(req.getValor(FIL_CODIGO).toString(), st, bui.toString());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Returns true unless webservice sending is enabled and the protocol code or password is
	 * empty, or the connection test fails; each of these shows a warning. Generic tags are read
	 * first, and protocols with their own tag names override code, password and address below.
	 * When sending is disabled no check runs at all.
	 */
	protected boolean validarConfiguracao(String configuracaoLabExterno, boolean validaConexao,
			LaboratorioExterno labExterno, boolean isColetaWeb) {
		// indexOf > 0 treats a tag starting at position 0 as absent; the later protocol branches
		// test >= 0 instead.
		boolean isEnviarWebService = configuracaoLabExterno.indexOf("enviarLoteWebservice") > 0
				? StringUtil.getBoolean(configuracaoLabExterno, "enviarLoteWebservice")
				: false;
		String codigoWebservice = (configuracaoLabExterno.indexOf("codigoProtocolo") > 0)
				? StringUtil.getValor(configuracaoLabExterno, "codigoProtocolo")
				: null;
		String senhaWebservice = (configuracaoLabExterno.indexOf("senhaWeb") > 0)
				? StringUtil.getValor(configuracaoLabExterno, "senhaWeb")
				: null;

		// Fixed default endpoint, used for the connection test by protocols that do not override
		// it.
		String endereco = "https://www.hermespardini.com.br/b2b/HPWS.XMLServer.cls";

		// For this protocol the tags are codigo, senha and enderecoWebService. Without the address
		// tag the address is null, the connection test throws, and the catch below reports it as a
		// connection failure.
		if (labExterno.protocolo == Protocolo.DBV2) {
			isEnviarWebService = configuracaoLabExterno.indexOf("enviarLoteWebservice") > 0
					? StringUtil.getBoolean(configuracaoLabExterno, "enviarLoteWebservice")
					: false;
			codigoWebservice = configuracaoLabExterno.indexOf("codigo") > 0
					? StringUtil.getValor(configuracaoLabExterno, "codigo")
					: null;
			senhaWebservice = configuracaoLabExterno.indexOf("senha") > 0
					? StringUtil.getValor(configuracaoLabExterno, "senha")
					: null;
			endereco = (configuracaoLabExterno.indexOf("enderecoWebService") > 0)
					? StringUtil.getValor(configuracaoLabExterno, "enderecoWebService")
					: null;
		}
		// Here the address is the endpoint reported by the SOAP proxy built over
		// enderecoWebService, and the enviarLoteWebservice flag keeps its generic value.
		if (labExterno.protocolo == Protocolo.RedeWS) {
			codigoWebservice = configuracaoLabExterno.indexOf("idLaboratorio") > 0
					? StringUtil.getValor(configuracaoLabExterno, "idLaboratorio")
					: null;
			senhaWebservice = configuracaoLabExterno.indexOf("senha") > 0
					? StringUtil.getValor(configuracaoLabExterno, "senha")
					: null;
			WSApoioSoapProxy proxy = new WSApoioSoapProxy(StringUtil.getValor(configuracaoLabExterno, "enderecoWebService"));
			endereco = proxy.getEndpoint();
		}
		if (labExterno.protocolo == Protocolo.Shift) {
			isEnviarWebService = configuracaoLabExterno.indexOf("enviarLoteWebservice") >= 0
					? StringUtil.getBoolean(configuracaoLabExterno, "enviarLoteWebservice")
					: false;
			codigoWebservice = configuracaoLabExterno.indexOf("idLaboratorio") >= 0
					? StringUtil.getValor(configuracaoLabExterno, "idLaboratorio")
					: null;
			senhaWebservice = configuracaoLabExterno.indexOf("senha") >= 0
					? StringUtil.getValor(configuracaoLabExterno, "senha")
					: null;
			endereco = configuracaoLabExterno.indexOf("enderecoWebService") >= 0
					? StringUtil.getValor(configuracaoLabExterno, "enderecoWebService")
					: null;
		}
		// For this protocol all four tag names come from the protocol's tag enum.
		if (labExterno.protocolo == Protocolo.Maricondi) {
			isEnviarWebService = configuracaoLabExterno
					.indexOf(TagsConfiguradorProtocoloMaricondi.TAG_ENVIAR_UTILIZANDO_WEBSERVICE.getTag()) >= 0
							? StringUtil.getBoolean(configuracaoLabExterno,
									TagsConfiguradorProtocoloMaricondi.TAG_ENVIAR_UTILIZANDO_WEBSERVICE.getTag())
							: false;
			codigoWebservice = configuracaoLabExterno
					.indexOf(TagsConfiguradorProtocoloMaricondi.TAG_CODIGO_PROTOCOLO.getTag()) >= 0
							? StringUtil.getValor(configuracaoLabExterno,
									TagsConfiguradorProtocoloMaricondi.TAG_CODIGO_PROTOCOLO.getTag())
							: null;
			senhaWebservice = configuracaoLabExterno
					.indexOf(TagsConfiguradorProtocoloMaricondi.TAG_CHAVE.getTag()) >= 0
							? StringUtil.getValor(configuracaoLabExterno,
									TagsConfiguradorProtocoloMaricondi.TAG_CHAVE.getTag())
							: null;
			endereco = configuracaoLabExterno
					.indexOf(TagsConfiguradorProtocoloMaricondi.TAG_ENDERECO_WEBSERVICE.getTag()) >= 0
							? StringUtil.getValor(configuracaoLabExterno,
									TagsConfiguradorProtocoloMaricondi.TAG_ENDERECO_WEBSERVICE.getTag())
							: null;
		}
		if (isEnviarWebService) {
			if (Funcoes.textoVazio(codigoWebservice)) {
				Funcoes.mensagem(Laboratorio.getInstancia(),
						"O código do protocolo do " + labExterno.descricao + " não foi configurado.", JOptionPane.WARNING_MESSAGE);
				return false;
			} else if (Funcoes.textoVazio(senhaWebservice)) {
				Funcoes.mensagem(Laboratorio.getInstancia(),
						"A senha do " + labExterno.descricao + " não foi configurada.", JOptionPane.WARNING_MESSAGE);
				return false;
			} else {
				try {
					// The connection test runs only when validaConexao is set; criarLote always
					// passes true.
					if (validaConexao) {
						if (!comunicacaoOk(endereco, isColetaWeb)) {
							return false;
						}
					}
				} catch (Exception e) {
					// Any exception from the test, such as a malformed or null address, is
					// reported as a connection failure.
					Funcoes.mensagem(Laboratorio.getInstancia(),
							"Não foi possível conectar ao servidor. Verifique sua internet.", JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Exam list that rejects a second record with the same exa_codigo and mco_codigo, ignoring
	 * case, by returning false; each add scans the whole list. Only add(Registro) is overridden.
	 * Being a non-static inner class, it needs an enclosing instance.
	 */
	class ListaRegistro extends ArrayList<Registro> {
		@Override
		public boolean add(Registro registro) {

			boolean isExiste = false;
			for (Registro existente : this) {
				if (existente.getString(EXA_CODIGO).equalsIgnoreCase(registro.getString(EXA_CODIGO))
						&& existente.getString(MCO_CODIGO).equalsIgnoreCase(registro.getString(MCO_CODIGO))) {
					isExiste = true;
					break;
				}
			}

			if (isExiste) {
				return false;
			}

			return super.add(registro);
		}
	}

	/**
	 * Sends a GET to the address and returns true only for HTTP 200. When isColetaWeb is false it
	 * shows a message for 404, 401, 503 or the server's own reason text; otherwise it returns
	 * false silently. Network and URL errors propagate to the caller.
	 */
	public static boolean comunicacaoOk(String enderecoWebService, boolean isColetaWeb)
			throws IOException, NoSuchAlgorithmException, KeyManagementException {

		URL url = new URL(enderecoWebService);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
		urlConnection.setRequestMethod("GET");
		urlConnection.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
		urlConnection.connect();

		int codigoResposta = urlConnection.getResponseCode();
		String msg = urlConnection.getResponseMessage();

		if (codigoResposta != HttpURLConnection.HTTP_OK) {
			if (!isColetaWeb && codigoResposta == HttpURLConnection.HTTP_NOT_FOUND) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Endereço do WebService inválido.", JOptionPane.WARNING_MESSAGE);
				return false;
			} else if (!isColetaWeb && codigoResposta == HttpURLConnection.HTTP_UNAUTHORIZED) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não autorizado.", JOptionPane.WARNING_MESSAGE);
				return false;
			} else if (!isColetaWeb && codigoResposta == HttpURLConnection.HTTP_UNAVAILABLE) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Serviço indisponível.", JOptionPane.WARNING_MESSAGE);
				return false;
			} else {
				if (!isColetaWeb) {
					Funcoes.mensagem(Laboratorio.getInstancia(), msg, JOptionPane.WARNING_MESSAGE);
				}
				return false;
			}
		}

		return true;
	}

	/**
	 * Removes every listed requisition from the lot, forcing deletion by default;
	 * excluirRequisicao carries out the row-by-row steps.
	 */
	public static void removerLote(String codLabExterno, List<Registro> requisicoes, String numeroLote, Statement st,
			boolean isColetaWeb, Callable<Boolean> arquivar, int agruparInterface, String filialPadrao, String login)
			throws NumberFormatException, Exception {
		removerLote(codLabExterno, requisicoes, numeroLote, true, st, isColetaWeb, arquivar, agruparInterface,
				filialPadrao, login);

	}

	public static void removerLote(String codLabExterno, List<Registro> requisicoes, String numeroLote,
			boolean isForcarExclusao, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, int agruparInterface,
			String filialPadrao, String login) throws NumberFormatException, Exception {
		removerLote(codLabExterno, requisicoes, numeroLote, isForcarExclusao, false, st, isColetaWeb, arquivar,
				agruparInterface, filialPadrao, login);

	}

	/**
	 * Each requisition is removed with isEstorno false, so the forced flag alone decides between
	 * deleting lot rows and stamping them. arquivar is called once more after all requisitions.
	 */
	public static void removerLote(String codLabExterno, List<Registro> requisicoes, String numeroLote,
			boolean isForcarExclusao, boolean removerDataEtiqueta, Statement st, boolean isColetaWeb,
			Callable<Boolean> arquivar, int agruparInterface, String filialPadrao, String login)
			throws NumberFormatException, Exception {
		for (Registro registro : requisicoes) {
			excluirRequisicao(codLabExterno, st, numeroLote, registro, isForcarExclusao, false, removerDataEtiqueta,
					isColetaWeb, arquivar, agruparInterface, filialPadrao, login, "");
		}
		arquivar.call();
	}

	/**
	 * Reverses each requisition with isEstorno true and the given motive, calling arquivar after
	 * each success and anular after each failure, per requisition rather than once for the batch.
	 * setSucesso(!falhou) after a later success keeps false once falhou is set, so one failure
	 * makes the final result false.
	 */
	public RetornoEstornarLote estornarExames(String codLabExterno, List<Registro> requisicoes, String numeroLote,
			boolean isColetaWeb, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular,
			int agruparInterface, LaboratorioExterno labSelecionado, boolean agruparMultiguia, String login,
			int digitosTuboFilial, int digitosTuboRequisicao, String filialPadrao, String motivoEstorno)
			throws Exception {
		RetornoEstornarLote retorno = new RetornoEstornarLote();
		boolean falhou = false;

		for (Registro registro : requisicoes) {
			try {
				excluirRequisicao(codLabExterno, st, numeroLote, registro, false, true, false, isColetaWeb, arquivar,
						agruparInterface, filialPadrao, login, motivoEstorno);
				retorno.setSucesso(!falhou);
				arquivar.call();
			} catch (Exception e) {
				falhou = true;
				retorno.setSucesso(false);
				anular.call();
			}
		}

		return retorno;

	}

	/**
	 * Overload with an empty reversal motive.
	 */
	public RetornoEstornarLote estornarExames(String codLabExterno, List<Registro> requisicoes, String numeroLote,
			boolean isColetaWeb, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular,
			int agruparInterface, LaboratorioExterno labSelecionado, boolean agruparMultiguia, String login,
			int digitosTuboFilial, int digitosTuboRequisicao, String filial) throws Exception {

		return estornarExames(codLabExterno, requisicoes, numeroLote, isColetaWeb, st, arquivar, anular, agruparInterface,
				labSelecionado, agruparMultiguia, login, digitosTuboFilial, digitosTuboRequisicao, filial, "");
	}

	/**
	 * Takes filial, req_codigo and the exam list from the requisition and delegates.
	 */
	private static void excluirRequisicao(String codLabExterno, Statement st, String numeroLote, Registro requisicao,
			boolean isForcarExcluir, boolean isEstorno, boolean removerDataEtiqueta, boolean isColetaWeb,
			Callable<Boolean> arquivar, int agruparInterface, String filialPadrao, String login, String motivoEstorno)
			throws NumberFormatException, Exception {
		String filial = requisicao.getString(FIL_CODIGO);
		String req = requisicao.getString(REQ_CODIGO);
		List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
		excluirRequisicao(codLabExterno, st, numeroLote, requisicao, isForcarExcluir, isEstorno, removerDataEtiqueta,
				exames, filial, req, isColetaWeb, arquivar, agruparInterface, filialPadrao, login, motivoEstorno);

	}

	private static void excluirRequisicao(String codLabExterno, Statement st, String numeroLote, Registro requisicao,
			boolean isForcarExcluir, boolean isEstorno, boolean removerDataEtiqueta, boolean isColetaWeb,
			Callable<Boolean> arquivar, int agruparInterface, String filialPadrao, String login)
			throws NumberFormatException, Exception {
		excluirRequisicao(codLabExterno, st, numeroLote, requisicao, isForcarExcluir, isEstorno, removerDataEtiqueta,
				isColetaWeb, arquivar, agruparInterface, filialPadrao, login, "");
	}

	/**
	 * Public entry points that forward to the full excluirRequisicao with an empty motive.
	 */
	public static void excluirRequisicaoDB(String codLabExterno, Statement st, String numeroLote, Registro requisicao,
			boolean isForcarExcluir, boolean isEstorno, boolean removerDataEtiqueta, List<Registro> exames,
			String filial, String req, boolean isColetaWeb, Callable<Boolean> arquivar, int agruparInterface,
			boolean agruparGuiasInterface, String filialPadrao, String login)
			throws Exception {
		excluirRequisicao(codLabExterno, st, numeroLote, requisicao, isForcarExcluir, isEstorno, removerDataEtiqueta, exames, filial,
				req, isColetaWeb, arquivar, agruparInterface, filialPadrao, login);
	}

	public static void excluirRequisicaoEvtevex(String codLabExterno, Statement st, String numeroLote, Registro requisicao,
			boolean isForcarExcluir, boolean isEstorno, boolean removerDataEtiqueta, List<Registro> exames,
			String filial, String req, boolean isColetaWeb, Callable<Boolean> arquivar, int agruparInterface,
			String filialPadrao, String login)
			throws Exception {
		excluirRequisicao(codLabExterno, st, numeroLote, requisicao, isForcarExcluir, isEstorno, removerDataEtiqueta, exames, filial,
				req, isColetaWeb, arquivar, agruparInterface, filialPadrao, login);
	}

	/**
	 * True when the interface flag is set, else whatever DBUtil reports for this requisition; a
	 * database error propagates.
	 */
	protected static boolean agruparMultiguia(String filial, String req, Statement st, boolean agruparGuiasInterface)
			throws SQLException {
		return agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filial, req);
	}

	/**
	 * Handles each exam in turn. It clears the export stamp on examerequisicao. If the requisition
	 * has a live row in the lot, it stamps the exam row as reversed, then either deletes the lot
	 * rows (forced removal) or rolls the reversal up to requisition and lot level. Split children
	 * and recipient rows are handled last. Values other than the escaped codes go in unquoted, so
	 * filial, req and lot must be numbers or comma-separated numbers.
	 */
	protected static void excluirRequisicao(String codLabExterno, Statement st, String numeroLote, Registro requisicao,
			boolean isForcarExcluir, boolean isEstorno, boolean removerDataEtiqueta, List<Registro> exames,
			String filial, String req, boolean isColetaWeb, Callable<Boolean> arquivar, int agruparInterface,
			String filialPadrao, String login, String motivoEstorno)
			throws Exception {

		// Example: a requisition carrying lex_codigo 42 is reversed in lot 42 even if numeroLote
		// names another lot.
		if (isEstorno) // Caso esteja estornando deve tratar a possibilidade do estorno ser feito atraves de um lote direto.
			numeroLote = (!requisicao.nulo(LEX_CODIGO)
					&& !Funcoes.textoVazio(requisicao.getString(LEX_CODIGO))) ? requisicao.getString(LEX_CODIGO)
							: numeroLote;

		StringBuilder buf = new StringBuilder();
		boolean temLoteRequisicao = false;
		boolean temRetorno = false;
		for (Registro exame : exames) {

			// An exam's own req_codigo overrides req, and the override carries over to later exams
			// that have none.
			if (!Funcoes.textoVazio(exame.getString(REQ_CODIGO)))
				req = exame.getString(REQ_CODIGO);

			buf.setLength(0);
			buf.append("select coalesce(length(leq_retornows),0) > 0 as temRetorno from loteexternorequisicao ");
			buf.append(" where fil_kodigo = ").append(filial);
			buf.append("   and fil_codigo = ").append(filialPadrao);
			buf.append("   and lae_codigo = ").append(codLabExterno);
			buf.append("   and req_codigo in (").append(req).append(") ");
			buf.append("   and leq_dataestorno is null ");

			// Only requisition rows in the lot without leq_dataestorno count. When none exists,
			// the lot tables are left alone for this exam and only examerequisicao is cleared.
			ResultSet resultSetExisteLote = st.executeQuery(buf.toString());
			temLoteRequisicao = resultSetExisteLote.next();
			if (temLoteRequisicao) {
				temRetorno = resultSetExisteLote.getBoolean("temRetorno");
			}

			buf.setLength(0);
			buf.append("update examerequisicao set exr_dataloteexterno = null, usr_codloteexterno = null ");
			if (removerDataEtiqueta) {
				// With removerDataEtiqueta set, agruparInterface 1 clears exr_dataetqtriagem and
				// any other value clears exr_dataetqcoleta.
				buf.append(
						agruparInterface == 1 ? " ,exr_dataetqtriagem = null " : " ,exr_dataetqcoleta = null ");
			}
			buf.append("where fil_codigo = ").append(filial);
			buf.append(" and req_codigo in (").append(req).append(") ");
			buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getString(EXA_CODIGO))).append(" ");
			buf.append(" and mco_codigo = ").append(StringUtil.textoDBEscape(exame.getString(MCO_CODIGO))).append(" ");

			if (isColetaWeb) {
				st.executeUpdate(buf.toString());
			} else {
				Conexao.execute(filial, st, buf);
			}

			if (temLoteRequisicao) {
				buf.setLength(0);
				// The exam row is first stamped with time, motive and login; in forced removal it
				// is deleted right after.
				buf.append(" update loteexternoexamerequisicao set ");
				buf.append(" ler_datahoraestorno = current_timestamp, ");
				buf.append(" ler_motivoestorno = ").append(StringUtil.textoDBEscape(motivoEstorno)).append(", ");
				buf.append(" usr_codestorno = ").append(StringUtil.textoDBEscape(login));
				buf.append(" where fil_kodigo = ").append(filial);
				buf.append(" and fil_codigo = ").append(filialPadrao);
				buf.append(" and lae_codigo = ").append(codLabExterno);
				buf.append(" and lex_codigo = ").append(numeroLote);
				buf.append(" and req_codigo in( ").append(req).append(") ");
				buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getString(EXA_CODIGO))).append(" ");
				buf.append(" and mco_codigo = ").append(StringUtil.textoDBEscape(exame.getString(MCO_CODIGO))).append(" ");

				if (isColetaWeb) {
					st.executeUpdate(buf.toString());
				} else {
					Conexao.execute(filial, st, buf);
				}
				arquivar.call();

				// True only for forced removal that is not a reversal, so estornarExames never
				// reaches the delete branch.
				if (isForcarExcluirEstorno(isForcarExcluir, isEstorno)) {
					buf.setLength(0);
					// Deletion runs child before parent: requisicaolabexterno, the exam row, the
					// requisition row, and finally the loteexterno header once no requisition row
					// of the lot remains.
					buf.append("delete from requisicaolabexterno");
					buf.append(" where fil_codigo = ").append(filial);
					buf.append(" and req_codigo in( ").append(req).append(") ");
					buf.append(" and lae_codigo = ").append(codLabExterno);

					if (isColetaWeb) {
						st.executeUpdate(buf.toString());
					} else {
						Conexao.execute(filial, st, buf);
					}

					buf.setLength(0);
					buf.append(" delete from loteexternoexamerequisicao ");
					buf.append(" where fil_kodigo = ").append(filial);
					buf.append(" and fil_codigo = ").append(filialPadrao);
					buf.append(" and lae_codigo = ").append(codLabExterno);
					buf.append(" and lex_codigo = ").append(numeroLote);
					buf.append(" and req_codigo in( ").append(req).append(") ");
					buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getString(EXA_CODIGO))).append(" ");
					buf.append(" and mco_codigo = ").append(StringUtil.textoDBEscape(exame.getString(MCO_CODIGO))).append(" ");

					if (isColetaWeb) {
						st.executeUpdate(buf.toString());
					} else {
						Conexao.executeUpdate(filial, st, buf);
					}

					buf.setLength(0);
					buf.append("delete from loteexternorequisicao ");
					buf.append(" where fil_codigo = ").append(filialPadrao);
					buf.append("   and fil_kodigo = ").append(filial);
					buf.append("   and lex_codigo = ").append(numeroLote);
					buf.append("   and lae_codigo = ").append(codLabExterno);
					buf.append("   and req_codigo in( ").append(req).append(") ");

					if (isColetaWeb) {
						st.executeUpdate(buf.toString());
					} else {
						Conexao.executeUpdate(filialPadrao, st, buf);
					}

					buf.setLength(0);
					buf.append("select 1 from loteexternorequisicao where ");
					buf.append("     fil_kodigo = ").append(filial);
					buf.append(" and fil_codigo = ").append(filialPadrao);
					buf.append(" and lae_codigo = ").append(codLabExterno);
					buf.append(" and lex_codigo = ").append(numeroLote);
					ResultSet resultSetExisteReqLote = st.executeQuery(buf.toString());
					if (!resultSetExisteReqLote.next()) {
						buf.setLength(0);
						buf.append("delete from loteexterno where ");
						buf.append("      fil_codigo = ").append(filial);
						buf.append(" and lae_codigo = ").append(codLabExterno);
						buf.append(" and lex_codigo = ").append(numeroLote);

						if (isColetaWeb) {
							st.executeUpdate(buf.toString());
						} else {
							Conexao.execute(filial, st, buf);
						}
					}
				} else {

					// Non-forced roll-up. The requisition row is stamped once none of its exam
					// rows in the lot lacks a reversal stamp. The lot header is stamped once no
					// requisition row lacks leq_dataestorno. Example: a lot holds requisitions
					// 1050 (exams A, B) and 1052. Reversing A alone stamps only A. Reversing B as
					// well stamps 1050, and the header waits for 1052.
					buf.delete(0, buf.length());
					buf.append(" select 1 from loteexternoexamerequisicao ");
					buf.append(" where fil_kodigo = ").append(filial);
					buf.append(" and fil_codigo = ").append(filialPadrao);
					buf.append(" and lae_codigo = ").append(codLabExterno);
					buf.append(" and lex_codigo = ").append(numeroLote);
					buf.append(" and req_codigo in (").append(req).append(") ");
					buf.append(" and (ler_datahoraestorno is null and usr_codestorno is null) ");
					ResultSet rsExameSemEstorno = st.executeQuery(buf.toString());

					if (!rsExameSemEstorno.next()) {

						buf.delete(0, buf.length());
						buf.append("update loteexternorequisicao set leq_dataestorno = current_timestamp, usr_codestorno = ")
								.append(StringUtil.textoDBEscape(login)).append(" ");
						buf.append("where fil_codigo = ").append(filialPadrao);
						buf.append(" and fil_kodigo = ").append(filial);
						buf.append(" and lex_codigo = ").append(numeroLote);
						buf.append(" and req_codigo in(").append(req).append(") ");

						if (isColetaWeb) {
							st.executeUpdate(buf.toString());
						} else {
							Conexao.executeUpdate(filial, st, buf);
						}

					}

					buf.setLength(0);
					buf.append("select 1 from loteexternorequisicao where ");
					buf.append("     fil_kodigo = ").append(filial);
					buf.append(" and fil_codigo = ").append(filialPadrao);
					buf.append(" and lae_codigo = ").append(codLabExterno);
					buf.append(" and lex_codigo = ").append(numeroLote);
					buf.append(" and leq_dataestorno is null ");

					ResultSet rsRequisicaoSemEstorno = st.executeQuery(buf.toString());
					if (!rsRequisicaoSemEstorno.next()) {
						buf.setLength(0);
						buf.append("update loteexterno set lex_dataestorno = current_timestamp, usr_codestorno = ")
								.append(StringUtil.textoDBEscape(login));
						buf.append(" where fil_codigo = ").append(filialPadrao);
						buf.append("   and lex_codigo = ").append(numeroLote);
						buf.append("   and lae_codigo = ").append(codLabExterno);

						if (isColetaWeb) {
							st.executeUpdate(buf.toString());
						} else {
							Conexao.executeUpdate(filialPadrao, st, buf);
						}

					}
				}
			}

			// Split children: each child row found in the desm table is deleted, and the lot exam
			// row matching the child's codes is stamped as reversed. The same requisition and lot
			// roll-up then runs again.
			if (exame.getValor("listaexames") != null) {
				List<Registro> desmembrados = (List<Registro>) exame.getValor("listaexames");
				if (!desmembrados.isEmpty()) {
					for (int k = 0; k < desmembrados.size(); k++) {
						Registro desm = desmembrados.get(k);
						buf.setLength(0);
						// The child lookup and delete use the requisition's own fil_codigo and
						// req_codigo, not the per-exam req chosen above.
						buf.append("select * from loteexternoexamerequisicaodesm ");
						buf.append(" where fil_kodigo = ").append(requisicao.getString(FIL_CODIGO));
						buf.append("   and fil_codigo = ").append(filialPadrao);
						buf.append("   and req_codigo = ").append(requisicao.getString(REQ_CODIGO));
						buf.append("   and lae_codigo = ").append(codLabExterno);
						buf.append("   and lex_codigo = ").append(numeroLote);
						buf.append("   and mco_kodigo = ").append(desm.getString(MCO_CODIGO));
						buf.append("   and exa_kodigo = ").append(StringUtil.textoDBEscape(desm.getString(EXA_CODIGO))).append(" ");

						ResultSet existe = st.executeQuery(buf.toString());
						if (existe.next()) {
							buf.setLength(0);
							buf.append("delete from loteexternoexamerequisicaodesm ");
							buf.append(" where fil_kodigo = ").append(requisicao.getString(FIL_CODIGO));
							buf.append("   and fil_codigo = ").append(filialPadrao);
							buf.append("   and req_codigo = ").append(requisicao.getString(REQ_CODIGO));
							buf.append("   and lae_codigo = ").append(codLabExterno);
							buf.append("   and lex_codigo = ").append(numeroLote);
							buf.append("   and mco_kodigo = ").append(desm.getString(MCO_CODIGO));
							buf.append("   and exa_kodigo = ").append(StringUtil.textoDBEscape(desm.getString(EXA_CODIGO))).append(" ");

							if (isColetaWeb) {
								st.executeUpdate(buf.toString());
							} else {
								Conexao.execute(filial, st, buf);
							}

							buf.setLength(0);
							buf.append(" update loteexternoexamerequisicao set ");
							buf.append(" ler_datahoraestorno = current_timestamp, ");
							buf.append(" ler_motivoestorno = ").append(StringUtil.textoDBEscape(motivoEstorno))
									.append(", ");
							buf.append(" usr_codestorno = ").append(StringUtil.textoDBEscape(login));
							buf.append(" where fil_kodigo = ").append(filial);
							buf.append(" and fil_codigo = ").append(filialPadrao);
							buf.append(" and lae_codigo = ").append(codLabExterno);
							buf.append(" and lex_codigo = ").append(numeroLote);
							buf.append(" and req_codigo in( ").append(req).append(") ");
							buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(desm.getString(EXA_CODIGO))).append(" ");
							buf.append(" and mco_codigo = ").append(StringUtil.textoDBEscape(desm.getString(MCO_CODIGO))).append(" ");

							if (isColetaWeb) {
								st.executeUpdate(buf.toString());
							} else {
								Conexao.execute(filial, st, buf);
							}
							arquivar.call();
						}
					}

					buf.delete(0, buf.length());
					buf.append(" select 1 from loteexternoexamerequisicao ");
					buf.append(" where fil_kodigo = ").append(filial);
					buf.append(" and fil_codigo = ").append(filialPadrao);
					buf.append(" and lae_codigo = ").append(codLabExterno);
					buf.append(" and lex_codigo = ").append(numeroLote);
					buf.append(" and req_codigo in (").append(req).append(") ");
					buf.append(" and (ler_datahoraestorno is null and usr_codestorno is null) ");
					ResultSet rsExameSemEstorno = st.executeQuery(buf.toString());

					if (!rsExameSemEstorno.next()) {

						buf.delete(0, buf.length());
						buf.append("update loteexternorequisicao set leq_dataestorno = current_timestamp, usr_codestorno = ")
								.append(StringUtil.textoDBEscape(login)).append(" ");
						buf.append("where fil_codigo = ").append(filialPadrao);
						buf.append(" and fil_kodigo = ").append(filial);
						buf.append(" and lex_codigo = ").append(numeroLote);
						buf.append(" and req_codigo in(").append(req).append(") ");

						if (isColetaWeb) {
							st.executeUpdate(buf.toString());
						} else {
							Conexao.executeUpdate(filial, st, buf);
						}

					}

					buf.setLength(0);
					buf.append("select 1 from loteexternorequisicao where ");
					buf.append("     fil_kodigo = ").append(filial);
					buf.append(" and fil_codigo = ").append(filialPadrao);
					buf.append(" and lae_codigo = ").append(codLabExterno);
					buf.append(" and lex_codigo = ").append(numeroLote);
					buf.append(" and leq_dataestorno is null ");

					ResultSet rsRequisicaoSemEstorno = st.executeQuery(buf.toString());
					if (!rsRequisicaoSemEstorno.next()) {
						buf.setLength(0);
						buf.append("update loteexterno set lex_dataestorno = current_timestamp, usr_codestorno = ")
								.append(StringUtil.textoDBEscape(login));
						buf.append(" where fil_codigo = ").append(filialPadrao);
						buf.append("   and lex_codigo = ").append(numeroLote);
						buf.append("   and lae_codigo = ").append(codLabExterno);

						if (isColetaWeb) {
							st.executeUpdate(buf.toString());
						} else {
							Conexao.executeUpdate(filialPadrao, st, buf);
						}
					}
				}
			}

			// Recipient rows are deleted only when the exam has non-blank tube codes, a matching
			// row exists, and the brace-stripped text passes
			// Funcoes.textoVazioNotNullIsNumberTubo. The rec_codigo filter is added only for
			// non-empty text.
			if (exame.getValor(REC_KODIGO) != null && exame.getValor(REC_KODIGO) instanceof Array) {
				String[] valores = (String[]) ((Array) exame.getValor(REC_KODIGO)).getArray();
				if (valores.length > 0 && (valores.length != 1 || !Funcoes.textoVazio(valores[0]))) {
					boolean existe = false;
					buf.setLength(0);
					buf.append("select * from loteexternoexamerequisicaorecip lexr ");
					buf.append(" where lexr.fil_codigo = ").append(requisicao.getString(FIL_CODIGO));
					buf.append(" \t and lexr.lex_codigo = ").append(numeroLote);
					buf.append("   and lexr.lae_codigo = ").append(codLabExterno);
					buf.append("   and lexr.req_codigo = ").append(requisicao.getString(REQ_CODIGO));
					buf.append("   and lexr.mco_codigo = ").append(exame.getString(MCO_CODIGO));
					buf.append("   and lexr.exa_codigo = ").append(StringUtil.textoDBEscape(exame.getString(EXA_CODIGO))).append(" ");

					ResultSet rsExiste = st.executeQuery(buf.toString());
					existe = rsExiste.next();

					if (existe && Funcoes.textoVazioNotNullIsNumberTubo(
							StringUtil.limpaString(exame.getString(REC_KODIGO), new String[] { "{", "}" }))) {
						buf.setLength(0);
						buf.append("delete from loteexternoexamerequisicaorecip ");
						buf.append(" where fil_codigo = ").append(filial);
						buf.append("   and lae_codigo = ").append(codLabExterno);
						buf.append("   and lex_codigo = ").append(numeroLote);
						buf.append("   and req_codigo in( ").append(req).append(") ");
						buf.append("   and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getString(EXA_CODIGO))).append(" ");
						if (!Funcoes.textoVazio(exame.getString(REC_KODIGO)))
							buf.append(" and rec_codigo = ")
									.append(StringUtil.limpaString(exame.getString(REC_KODIGO), new String[] { "{", "}" }));

						if (isColetaWeb) {
							st.executeUpdate(buf.toString());
						} else {
							Conexao.execute(filial, st, buf);
						}
					}
				}
			}
		}

		// Final arquivar after all exams, in addition to the ones issued after each lot update.
		arquivar.call();
	}

	private static void excluirRequisicao(String codLabExterno, Statement st, String numeroLote, Registro requisicao,
			boolean isForcarExcluir, boolean isEstorno, boolean removerDataEtiqueta, List<Registro> exames,
			String filial, String req, boolean isColetaWeb, Callable<Boolean> arquivar, int agruparInterface,
			String filialPadrao, String login)
			throws Exception {
		excluirRequisicao(codLabExterno, st, numeroLote, requisicao, isForcarExcluir, isEstorno, removerDataEtiqueta, exames, filial,
				req, isColetaWeb, arquivar, agruparInterface, filialPadrao, login, "");
	}

	/**
	 * Forced removal that is not a reversal gives true; any reversal gives false.
	 */
	private static boolean isForcarExcluirEstorno(boolean isForcarExcluir, boolean isEstorno) {
		return isForcarExcluir && !isEstorno;
	}

	/**
	 * Returns the multi-guide numbers to treat together, or just the requisition's own number.
	 * Example: with grouping, requisition 1052 in a group with 1050 gives whatever array
	 * verificaMultiGuias returns, such as {1050, 1052}. Without grouping, or when that array is
	 * null or empty, it gives {1052}. fil_codigo, req_codigo and every mco_codigo must parse as
	 * integers.
	 */
	protected static Integer[] validaMultiguia(Registro requisicao, String codigoLab, Statement st,
			boolean agruparGuiasInterface) throws SQLException {
		/* validação de Multiguia */
		ArrayList<String> listaExames = new ArrayList<String>();
		ArrayList<Integer> listaMateriais = new ArrayList<Integer>();
		Integer filial = null;
		Integer req = null;
		filial = Integer.valueOf(requisicao.getString(FIL_CODIGO));
		req = Integer.valueOf(requisicao.getString(REQ_CODIGO));

		List<Registro> listaExame = (List<Registro>) requisicao.getValor("listaexames");
		for (Registro er : listaExame) {
			listaExames.add(er.getString(EXA_CODIGO));
			listaMateriais.add(Integer.valueOf(er.getString(MCO_CODIGO)));
		}

		boolean agrupaMultiguias = isAgrupaMultiguias(codigoLab, listaExames, listaMateriais, filial, req, agruparGuiasInterface,
				st);

		Integer[] multiguias = null;

		if (agrupaMultiguias) {
			multiguias = RecepcaoUtil.verificaMultiGuias(st, filial.toString(), req.toString(), true, false);
			if (existeMultiguia(multiguias)) {
				return multiguias;
			} else {
				return new Integer[] { Integer.parseInt(requisicao.getString(REQ_CODIGO)) };
			}

		} else {
			return new Integer[] { Integer.parseInt(requisicao.getString(REQ_CODIGO)) };
		}

	}

	private static boolean isAgrupaMultiguias(String codigoLab, ArrayList<String> listaExames,
			ArrayList<Integer> listaMateriais, Integer filial, Integer req, boolean agruparGuiasInterface, Statement st)
			throws SQLException {
		return agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filial, req, listaExames,
				listaMateriais, Integer.valueOf(codigoLab));
	}

	private static boolean existeMultiguia(Integer[] multiguias) {
		return multiguias != null && multiguias.length > 0;
	}

	/**
	 * Delegates to LoteExternoExameRequisicaoService using the requisition's own fil_codigo and
	 * lex_codigo.
	 */
	private static List<Registro> verificaExamesMultiguia(Registro requisicao, String reqCodigo, String codLabExterno,
			Statement st) throws SQLException {
		LoteExternoExameRequisicaoService loteExternoExameRequisicaoService = new LoteExternoExameRequisicaoService();
		return loteExternoExameRequisicaoService.verificaExamesMultiguia(requisicao, reqCodigo, codLabExterno,
				requisicao.getString(FIL_CODIGO), requisicao.getString(LEX_CODIGO), st);
	}

	/**
	 * Desktop overload; st2 is a statement obtained from Conexao.getStatement().
	 */
	public static ArrayList<Registro> carregarLote(long codigoLote, LaboratorioExterno labExterno, String filial,
			Statement st, boolean isEstorno, int agruparInterface) {
		return carregarLote(false, codigoLote, labExterno, filial, st, Conexao.getStatement(), isEstorno,
				agruparInterface);
	}

	/**
	 * Loads the lot's live requisitions ordered by req_codigo, each with its exams from
	 * pegaExamesRequisicao and its split children. Exams are read on st2 because running another
	 * query on st would close the ResultSet still being iterated. On any exception, desktop runs
	 * show a message. Either way, the requisitions gathered so far are returned.
	 */
	public static ArrayList<Registro> carregarLote(boolean isColetaWeb, long codigoLote, LaboratorioExterno labExterno,
			String filial, Statement st, Statement st2, boolean isEstorno, int agruparInterface) {
		ArrayList<Registro> listaRequisicoes = new ArrayList<Registro>();
		try {
			ResultSet rs;
			StringBuilder buf = new StringBuilder(
					"select c.fil_kodigo, a.fil_codigo, a.req_codigo, b.pac_nome, b.pac_cpf, b.pac_rg, b.pac_datanasc, b.pac_cartaosus, c.lae_codigo, (d.rle_codigo is not null) as enviado, ");
			buf.append(
					"a.req_data, a.req_hora, a.req_dum, a.req_obs, a.req_peso, a.req_altura, a.req_anomes, c.leq_dataestorno, c.lex_codigo, ");
			// req_codigomae is the requisition linked through requisicaorequisicao where this one
			// is req_kodigo, or the requisition itself when no link exists.
			buf.append(
					"a.req_idade, a.pac_codigo, con.con_codigo, con.con_razao, b.pac_sexo, b.pac_datanasc, a.med_conselho, a.med_crm, a.med_uf, e.med_nome, coalesce(m.req_codigo, a.req_codigo) as req_codigomae ");
			buf.append("from loteexternorequisicao c ");
			buf.append(
					"left join requisicao a on c.fil_kodigo = a.fil_codigo and c.req_codigo = a.req_codigo ");
			buf.append(
					"left join convenios  con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
			buf.append("left join paciente b on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo ");
			buf.append(
					"left join requisicaolabexterno d on c.fil_kodigo = d.fil_codigo and c.req_codigo = d.req_codigo and c.lae_codigo = d.lae_codigo ");
			buf.append(
					"left join medico e on a.fil_codigo = e.fil_codigo and a.med_conselho = e.med_conselho and a.med_crm = e.med_crm and a.med_uf = e.med_uf ");
			buf.append(
					"left join requisicaorequisicao m on a.fil_codigo = m.fil_codigo and a.req_codigo = m.req_kodigo \n");
			buf.append("where c.fil_codigo = ").append(filial);
			buf.append(" and c.lex_codigo = ").append(codigoLote);
			buf.append(" and c.lae_codigo = ").append(labExterno.codigoLab);
			buf.append(" and c.leq_dataestorno is null ");
			buf.append(" and a.req_excluida = false ");
			buf.append(" order by a.req_codigo ");
			rs = st.executeQuery(buf.toString());
			if (rs.next()) {
				do {

					Registro req = new Registro(rs);
					if (rs.getTimestamp("leq_dataestorno") == null)
						listaRequisicoes.add(req);

					ArrayList<Registro> exames = pegaExamesRequisicao(st2, labExterno, rs.getString(REQ_CODIGO),
							rs.getString("fil_kodigo"), String.valueOf(codigoLote), agruparInterface);

					req.setValor("listaexames", exames);

					// The listed protocols, and every reversal, keep parents with children nested
					// through carregarExamesDesmembrados; other protocols get the flat replacement
					// from carregarDesmembrados.
					if (labExterno.protocolo == Protocolo.HPardini || labExterno.protocolo == Protocolo.Alvaro
							|| labExterno.protocolo == Protocolo.SolucaoV2 || labExterno.protocolo == Protocolo.DBV2
							|| labExterno.protocolo == Protocolo.Maricondi || labExterno.protocolo == Protocolo.Concent
							|| labExterno.protocolo == Protocolo.Unilab || labExterno.protocolo == Protocolo.Cerba
							|| labExterno.protocolo == Protocolo.Syslab || labExterno.protocolo == Protocolo.SaoMarcos
							|| labExterno.protocolo == Protocolo.RedeWS || labExterno.protocolo == Protocolo.Shift
							|| isEstorno) {
						carregarExamesDesmembrados(req, labExterno, st2);
					} else {
						carregarDesmembrados(req, labExterno, st2);
					}

				} while (rs.next());

			}
		} catch (Exception ex) {
			if (!isColetaWeb) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível obter informações do lote.\n" + ex.getMessage(), ex.getStackTrace());

			}

		}
		return listaRequisicoes;
	}

	/**
	 * Fills every option from ParametrosGerais, ParametrosLocais and Variaveis and delegates to
	 * the full overload in desktop mode.
	 */
	public static List<Registro> carregarRequisicao(String requisiscaoPai, String codigofilial,
			LaboratorioExterno labExterno, int tipoEtiqueta, Callable<Boolean> arquivar, Callable<Boolean> anular)
			throws Exception {
		return carregarRequisicao(false, requisiscaoPai, codigofilial, labExterno, tipoEtiqueta,
				ParametrosGerais.isAgruparGuiasInterface(), Conexao.getStatement(), Variaveis.filialPadrao,
				ParametrosGerais.getAgruparInterface(), Conexao.getStatement(), Conexao.getStatement(),
				Conexao.getStatement(), Variaveis.login,
				ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"),
				ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"),
				ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"),
				ParametrosGerais.isAgruparEtiquetaPorQtde(), ParametrosGerais.getTipoExportacaoInterface(),
				ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
				ParametrosGerais.getDigitosTuboTubo(), ParametrosGerais.getTuboPrimario(),
				ParametrosGerais.isUtilizarCapacidadeTuboPrimario(), arquivar, anular);
	}

	/**
	 * Loads the requisition and, under multi-guide grouping, its sibling guides. Each is then
	 * filled with exams and extra data through carregarDadosRequisicao, and those returning null
	 * are skipped. For one protocol with a non-negative tipoEtiqueta, labels are printed first
	 * from carregaExamesEtiquetas; carregarDadosRequisicao then replaces that exam list.
	 */
	public static List<Registro> carregarRequisicao(boolean isColetaWeb, String requisiscaoPai, String codigofilial,
			LaboratorioExterno labExterno, int tipoEtiqueta, boolean agruparGuiasInterface, Statement st,
			String filialPadrao, int agruparInterface, Statement stEtq, Statement stEtq2, Statement stEtq3,
			String variaveisLogin, String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
			boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, Callable<Boolean> arquivar,
			Callable<Boolean> anular) throws Exception {
		List<Registro> requisicaoList = localizaRequisicao(codigofilial, requisiscaoPai, labExterno, st,
				agruparGuiasInterface, filialPadrao);
		Map<String, Registro> reqAux = new HashMap<String, Registro>();
		List<Registro> requisicoes = new ArrayList<Registro>();
		for (Registro requisicao : requisicaoList) {

			// The unbraced outer if governs only the protocol check beneath it; the data loading
			// below runs for every requisition.
			if (tipoEtiqueta > -1)
				if (labExterno.protocolo == Protocolo.Alvaro) {
					requisicao.setValor("listaexames", IntegracaoLabExterno.carregaExamesEtiquetas(requisicao, st));
					// Stores the given kind in the static tipoEtiq, where it stays set for later
					// callers.
					tipoEtiq = tipoEtiqueta;

					criarEtiquetaRequisicao(isColetaWeb, requisicao, agruparInterface, stEtq, stEtq2, stEtq3,
							variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial,
							imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
							agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao,
							digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, arquivar);

					arquivar.call();
				}
			Registro r = carregarDadosRequisicao(requisicao, null, reqAux, labExterno, st, isColetaWeb);
			if (r == null)
				continue;

			// reqAux collects the loaded requisitions keyed by UtilExportadores.getChave with the
			// tube digit settings.
			reqAux.put(UtilExportadores.getChave(r, digitosTuboFilial, digitosTuboRequisicao), r);
			requisicoes.add(r);
		}
		return requisicoes;
	}

	/**
	 * Passes -1 as tipoEtiqueta, so the full overload never prints labels on this path.
	 */
	public static List<Registro> carregarRequisicaoPelaFilial(String requisiscaoPai, String codigofilial,
			LaboratorioExterno labExterno, int tipoEtiqueta, Callable<Boolean> arquivar, Callable<Boolean> anular)
			throws Exception {
		return carregarRequisicaoPelaFilial(false, requisiscaoPai, codigofilial, labExterno, -1,
				ParametrosGerais.isAgruparGuiasInterface(), Variaveis.filialPadrao, Conexao.getStatement(),
				Conexao.getStatement(), Conexao.getStatement(), Variaveis.login, ParametrosGerais.getAgruparInterface(),
				ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
				ParametrosLocais.getParametro("imprimirEtiquetaTriagemSemMaterial"),
				ParametrosLocais.isTrue("imprimirEtiquetaColetaSemMaterial"),
				ParametrosLocais.isTrue("imprimirEtiquetaColetaSelecionadaSemMaterial"),
				ParametrosGerais.isAgruparEtiquetaPorQtde(), ParametrosGerais.getTipoExportacaoInterface(),
				ParametrosGerais.getDigitosTuboTubo(), ParametrosGerais.getTuboPrimario(),
				ParametrosGerais.isUtilizarCapacidadeTuboPrimario(), arquivar, anular);
	}

	/**
	 * Same flow as carregarRequisicao, but it reads exams through
	 * carregarDadosRequisicaoPelaFilial and prints labels on st, st2 and st3.
	 */
	public static List<Registro> carregarRequisicaoPelaFilial(boolean isColetaWeb, String requisiscaoPai,
			String codigofilial, LaboratorioExterno labExterno, int tipoEtiqueta, boolean agruparGuiasInterface,
			String filialPadrao, Statement st, Statement st2, Statement st3, String variaveisLogin, int agruparInterface,
			int digitosFilial, int digitosRequisicao, String imprimirEtiquetaTriagemSemMaterial,
			boolean imprimirEtiquetaColetaSemMaterial, boolean imprimirEtiquetaColetaSelecionadaSemMaterial,
			boolean agruparEtqPorQtde, String tipoExportacaoInterface, int digitosTubo, boolean tuboPrimario,
			boolean utilizarCapacidadeTuboPrimario, Callable<Boolean> arquivar, Callable<Boolean> anular)
			throws Exception {
		List<Registro> list = localizaRequisicao(codigofilial, requisiscaoPai, labExterno, st, agruparGuiasInterface,
				filialPadrao);
		Map<String, Registro> reqAux = new HashMap<String, Registro>();
		List<Registro> requisicoes = new ArrayList<Registro>();
		for (Registro reg : list) {
			if (tipoEtiqueta > -1)
				if (labExterno.protocolo == Protocolo.Alvaro) {
					reg.setValor("listaexames", IntegracaoLabExterno.carregaExamesEtiquetas(reg, st));
					tipoEtiq = tipoEtiqueta;

					criarEtiquetaRequisicao(isColetaWeb, reg, agruparInterface, st, st2, st3, variaveisLogin,
							agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
							imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
							digitosFilial, digitosRequisicao, digitosTubo, tuboPrimario, utilizarCapacidadeTuboPrimario,
							arquivar);

					arquivar.call();
				}
			Registro r = carregarDadosRequisicaoPelaFilial(reg, null, reqAux, labExterno, st, isColetaWeb);
			if (r == null)
				continue;

			reqAux.put(UtilExportadores.getChave(r, digitosFilial, digitosRequisicao), r);
			requisicoes.add(r);
		}
		return requisicoes;
	}

	/**
	 * Returns the requisition rows to load: every guide of the multi-guide group when the lab or
	 * the interface groups them, else only codigoReq. Each row gets req_data as dd/MM/yyyy text
	 * and req_codigomae set to the lowest guide. Example: guides {1052, 1050} sort to {1050,
	 * 1052}, the query uses req_codigo in (1050,1052), and both rows get mother 1050.
	 */
	public static List<Registro> localizaRequisicao(String filial, String codigoReq, LaboratorioExterno labExterno,
			Statement st, boolean agruparGuiasInterface, String filialPadrao) throws SQLException {
		List<Registro> requisicao = new ArrayList<Registro>();
		Integer[] multiguia = null;
		try {
			multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, codigoReq, true, false);
		} catch (SQLException e1) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Nâo foi possível verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1.getStackTrace());

		}
		// Sorting puts the lowest guide first for req_codigomae below. This relies on
		// verificaMultiGuias having returned a non-null array with at least one guide.
		Arrays.sort(multiguia);
		String guias = StringUtil.implode(Arrays.asList(multiguia), ",");

		StringBuilder bui = new StringBuilder("select \n");
		bui.append(
				"  a.fil_codigo, a.req_codigo, a.req_data, a.req_hora, a.req_dum, a.req_obs, a.con_codigo, a.req_periodogestacional, d.con_razao, \n");
		bui.append(
				"  a.req_peso, a.req_altura, a.req_anomes, a.req_idade, a.req_urgente, \n");
		bui.append(
				"  b.pac_codigo, b.pac_nome, b.pac_sexo, b.pac_datanasc, a.req_totpago, a.req_total, a.req_deveguia, b.pac_cpf, b.pac_rg,  \n");
		bui.append(
				"  b.pac_dadoclinico,	b.pac_celular, b.pac_endereco, b.pac_numeroendereco, b.pac_complemento,  \n");
		bui.append(
				"  a.med_conselho, a.med_crm, a.med_uf, c.med_nome, a.req_dclinicos \n");
		bui.append("from requisicao a \n");
		bui.append(
				"left join paciente b  on a.fil_codigo = b.fil_codigo and a.pac_codigo = b.pac_codigo \n");
		bui.append(
				"left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf \n");
		bui.append(
				"left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
		bui.append("where a.fil_codigo = ").append(filial);
		if (labExterno.agruparMultiguias(st, filialPadrao) || agruparGuiasInterface)
			bui.append("  and a.req_codigo in (").append(guias).append(") ");
		else
			bui.append("  and a.req_codigo = ").append(codigoReq);

		// Excluded requisitions are still returned when req_origemagendamento is true.
		bui.append(" and (a.req_excluida = false or a.req_origemagendamento) ");

		ResultSet res = st.executeQuery(bui.toString());
		while (res.next()) {
			Registro reg = new Registro(res);
			reg.setValor("req_data", Funcoes.formataData("dd/MM/yyyy", res.getDate(REQ_DATA)));
			reg.setValor("req_codigomae", multiguia[0]);
			requisicao.add(reg);
		}

		return requisicao;

	}

	public static ResultSet carregarDadosExames(String filial, String requisicao, String codRecipiente, Statement st,
			LaboratorioExterno labExterno, boolean somenteConfigurados) throws SQLException {
		return carregarDadosExames(filial, requisicao, codRecipiente, st, labExterno, somenteConfigurados, null);
	}

	/**
	 * Builds and runs the exam query for one requisition and lab, returning the open ResultSet for
	 * the caller to read. Each row is one grouping of exam, material and recipient data.
	 * exa_exportado tells whether exr_dataloteexterno is set, and exa_externo whether the
	 * configured lab is this one.
	 */
	public static ResultSet carregarDadosExames(String filial, String requisicao, String codRecipiente, Statement st,
			LaboratorioExterno labExterno, boolean somenteConfigurados, String lote) throws SQLException {
		StringBuilder bui = new StringBuilder("select a.fil_codigo, a.req_codigo, lote.lex_codigo, g.lae_codigo, \n");
		// exr_codigoapoiado prefers the trimmed recipient-level code when it is non-empty and
		// otherwise falls back to the exam's own code.
		bui.append(
				"  (CASE WHEN (trim(f.ere_codigoapoiado) != '') THEN cast(trim(f.ere_codigoapoiado) AS varchar) ELSE cast(trim(a.exr_codigoapoiado) AS varchar) END) AS exr_codigoapoiado, ");
		bui.append("  a.exr_descricaomaterial, a.exr_datamaterial, a.exr_volumediurese, cast(a.exr_tempodiurese as varchar) as ext_tempodiurese, ");
		bui.append("  a.exr_situacao, (a.exr_dataloteexterno is not null) as ").append("exa_exportado").append(", ");
		bui.append("  b.exa_codigo, b.exa_descricao, a.exr_urgente, a.exr_situacao,");
		bui.append("  c.mco_codigo, c.mco_abreviatura, c.mco_solicitarmat, c.mco_descricao, ");
		bui.append("  g.ele_xmllabexterno, a.exr_datamaterial, a.exr_dataentregaprev, ");
		bui.append("  g.ele_diasprazo, g.ele_valorexame, h.req_codigo as req_codigomae, ");
		bui.append("  coalesce(g.lae_codigo = ").append(labExterno.codigoLab).append(", false) as ")
				.append("exa_externo");
		bui.append(" ,'' as recipapresentacao ");
		// rec_kodigo holds the distinct recipient codes from recipcoleta as a varchar array, or
		// null when there are none; gravarLote and excluirRequisicao read it as java.sql.Array.
		bui.append(
				" ,(CASE WHEN (t.rec_codigo is not null) then array_agg(distinct cast(t.rec_codigo AS varchar))::varchar[] else null END) as rec_kodigo  ");

		// etiquetaDigitada is true when the requisition's collection recipients include
		// codRecipiente, which must parse as an int; without one it is an empty string.
		if (!Funcoes.textoVazio(codRecipiente)) {
			bui.append(" ,array_agg(distinct f.rec_kodigo) @> ARRAY[").append(Integer.parseInt(codRecipiente))
					.append("] as etiquetaDigitada ");
		} else {
			bui.append(" , '' as etiquetaDigitada ");
		}
		bui.append(
				" , case  when CHAR_LENGTH(rec.rec_descricao) >= 20 then SUBSTR(rec.rec_descricao, 0,20) else rec.rec_descricao end ");

		bui.append(" from examerequisicao a ");
		bui.append(
				" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		bui.append(
				" left join materialcoleta c   on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
		bui.append(
				" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
		bui.append(
				" left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
		bui.append(
				" left join recipcoleta t on \ta.fil_codigo = t.fil_codigo and a.exa_codigo = t.exa_codigo and a.mco_codigo = t.mco_codigo");
		bui.append(
				" left join examerequisicaorecipiente f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and a.req_codigo = f.req_codigo and a.mco_codigo = f.mco_codigo and f.ere_tipo = '")
				.append("C").append("' ");
		bui.append(
				" left join examematcoletalabexterno g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo  and g.lae_codigo = ")
				.append(labExterno.codigoLab);
		bui.append(
				" left join requisicaorequisicao h on a.fil_codigo = h.fil_codigo and a.req_codigo = h.req_kodigo ");
		bui.append(" left join recipientes rec on rec.fil_codigo = a.fil_codigo and rec.rec_codigo = f.rec_kodigo  ");
		bui.append(
				" left join loteexternorequisicao lotereq on a.fil_codigo = lotereq.fil_codigo   and a.req_codigo = lotereq.req_codigo and  lotereq.lae_codigo = g.lae_codigo ");
		bui.append(
				" left join loteexternoexamerequisicao lote on a.fil_codigo = lote.fil_codigo and a.exa_codigo = lote.exa_codigo and a.mco_codigo = lote.mco_codigo and a.req_codigo = lote.req_codigo and a.fil_Codigo = lote.fil_codigo ");

		bui.append(" where ");
		bui.append(" a.fil_codigo = ").append(filial).append(" and ");

		bui.append(" a.req_codigo = ").append(requisicao);
		bui.append(" and a.exr_excluido = false ");
		bui.append(" and a.exr_situacao  <> '").append("F").append("'");
		bui.append(" and a.exr_situacao  <> '").append("A").append("'");
		bui.append(" and a.exr_situacao  <> '").append("C").append("'");
		bui.append(" and a.exr_situacao  <> '").append("I").append("'");
		bui.append(" and a.exr_situacao  <> '").append("L").append("'");
		bui.append(" and a.exr_situacao  <> '").append("E").append("'");
		// Filtering on g.ele_padrao drops rows where the left join to examematcoletalabexterno
		// found nothing, so only exams configured as default for this lab remain.
		bui.append(" and g.ele_padrao ");
		// Without a lot, exams qualify if they were never in a lot, or if their requisition's lot
		// row has no webservice return or has been reversed. With a lot, only exams in that lot
		// qualify.
		if (Funcoes.textoVazio(lote)) {
			bui.append(" and (lote.lex_codigo is null or lotereq.leq_retornows is null or lotereq.leq_dataestorno is not null) ");
		} else
			bui.append(" and (lote.lex_codigo = ").append(lote).append(" )");

		if (somenteConfigurados) {
			bui.append(" and length(coalesce(g.ele_xmllabexterno, '')) > 0 ");
		}
		bui.append(
				" and coalesce(g.ele_bloqueado, false) = false "); // ignora exames bloqueados para o laboratório externo


		bui.append("  group by (CASE WHEN (trim(f.ere_codigoapoiado) != '') THEN cast(trim(f.ere_codigoapoiado) AS varchar) ELSE cast(trim(a.exr_codigoapoiado) AS varchar) END) ");
		bui.append(" ,a.exr_descricaomaterial ");
		bui.append(" ,a.exr_datamaterial ");
		bui.append(" ,a.exr_volumediurese ");
		bui.append(" ,a.exr_situacao ");
		bui.append(" ,b.exa_codigo ");
		bui.append(" ,b.exa_descricao ");
		bui.append(" ,a.exr_urgente ");
		bui.append(" ,a.exr_situacao ");
		bui.append(" ,c.mco_codigo ");
		bui.append(" ,c.mco_abreviatura ");
		bui.append(" ,c.mco_solicitarmat ");
		bui.append(" ,c.mco_descricao ");
		bui.append(" ,g.ele_xmllabexterno ");
		bui.append(" ,a.exr_datamaterial ");
		bui.append(" ,g.ele_diasprazo ");
		bui.append(" ,g.ele_valorexame ");
		bui.append("  ,h.req_codigo ");
		bui.append(" ,a.exr_tempodiurese ");
		bui.append(" ,a.exr_dataloteexterno ");
		bui.append(" ,g.lae_codigo ");
		bui.append(" ,rec.rec_descricao ");
		bui.append(" ,a.fil_codigo ");
		bui.append(" ,a.req_codigo ");
		bui.append(" ,lote.lex_codigo ");
		bui.append(" ,t.rec_codigo ");
		bui.append(" ,g.lae_codigo  ");
		bui.append(" ,a.exr_dataentregaprev ");
		return st.executeQuery(bui.toString());
	}

	/**
	 * Same query as carregarDadosExames, except that exr_dataentregaprev is not selected and the
	 * lot requisition join ignores the lab. Reversed lot requisitions are filtered out, and the
	 * no-lot case has no reversal alternative.
	 */
	public static ResultSet carregarDadosExamesPelaFilial(String filial, String requisicao, String codRecipiente,
			Statement st, LaboratorioExterno labExterno, boolean somenteConfigurados, String lote) throws SQLException {
		StringBuilder bui = new StringBuilder("select a.fil_codigo, a.req_codigo, lote.lex_codigo, g.lae_codigo, \n");
		bui.append(
				"  (CASE WHEN (trim(f.ere_codigoapoiado) != '') THEN cast(trim(f.ere_codigoapoiado) AS varchar) ELSE cast(trim(a.exr_codigoapoiado) AS varchar) END) AS exr_codigoapoiado, ");
		bui.append("  a.exr_descricaomaterial, a.exr_datamaterial, a.exr_volumediurese, cast(a.exr_tempodiurese as varchar) as ext_tempodiurese, ");
		bui.append("  a.exr_situacao, (a.exr_dataloteexterno is not null) as ").append("exa_exportado").append(", ");
		bui.append("  b.exa_codigo, b.exa_descricao, a.exr_urgente, a.exr_situacao,");
		bui.append("  c.mco_codigo, c.mco_abreviatura, c.mco_solicitarmat, c.mco_descricao, ");
		bui.append("  g.ele_xmllabexterno, a.exr_datamaterial, ");
		bui.append("  g.ele_diasprazo, g.ele_valorexame, h.req_codigo as req_codigomae, ");
		bui.append("  coalesce(g.lae_codigo = ").append(labExterno.codigoLab).append(", false) as ")
				.append("exa_externo");
		bui.append(" ,'' as recipapresentacao ");
		bui.append(
				" ,(CASE WHEN (t.rec_codigo is not null) then array_agg(distinct cast(t.rec_codigo AS varchar))::varchar[] else null END) as rec_kodigo  ");

		if (!Funcoes.textoVazio(codRecipiente)) {
			bui.append(" ,array_agg(distinct f.rec_kodigo) @> ARRAY[").append(Integer.parseInt(codRecipiente))
					.append("] as etiquetaDigitada ");
		} else {
			bui.append(" , '' as etiquetaDigitada ");
		}
		bui.append(
				" , case  when CHAR_LENGTH(rec.rec_descricao) >= 20 then SUBSTR(rec.rec_descricao, 0,20) else rec.rec_descricao end ");

		bui.append(" from examerequisicao a ");
		bui.append(
				" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		bui.append(
				" left join materialcoleta c   on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
		bui.append(
				" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
		bui.append(
				" left join requisicao e on a.fil_codigo = e.fil_codigo and a.req_codigo = e.req_codigo ");
		bui.append(
				" left join recipcoleta t on\ta.fil_codigo = t.fil_codigo and a.exa_codigo = t.exa_codigo and a.mco_codigo = t.mco_codigo");
		bui.append(
				" left join examerequisicaorecipiente f on a.fil_codigo = f.fil_codigo and a.exa_codigo = f.exa_codigo and a.req_codigo = f.req_codigo and a.mco_codigo = f.mco_codigo and f.ere_tipo = '")
				.append("C").append("' ");
		bui.append(
				" left join examematcoletalabexterno g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo  and g.lae_codigo = ")
				.append(labExterno.codigoLab);
		bui.append(
				" left join requisicaorequisicao h on a.fil_codigo = h.fil_codigo and a.req_codigo = h.req_kodigo ");
		bui.append(" left join recipientes rec on rec.fil_codigo = a.fil_codigo and rec.rec_codigo = f.rec_kodigo  ");
		bui.append(
				" left join loteexternorequisicao lotereq on a.fil_codigo = lotereq.fil_codigo   and a.req_codigo = lotereq.req_codigo ");
		bui.append(
				" left join loteexternoexamerequisicao lote on a.fil_codigo = lote.fil_codigo and a.exa_codigo = lote.exa_codigo and a.mco_codigo = lote.mco_codigo and a.req_codigo = lote.req_codigo and a.fil_Codigo = lote.fil_codigo ");

		bui.append(" where ");
		bui.append(" a.fil_codigo = ").append(filial).append(" and ");

		bui.append(" a.req_codigo = ").append(requisicao);
		bui.append(" and a.exr_excluido = false ");
		bui.append(" and a.exr_situacao  <> '").append("F").append("'");
		bui.append(" and a.exr_situacao  <> '").append("A").append("'");
		bui.append(" and a.exr_situacao  <> '").append("C").append("'");
		bui.append(" and a.exr_situacao  <> '").append("I").append("'");
		bui.append(" and a.exr_situacao  <> '").append("L").append("'");
		bui.append(" and a.exr_situacao  <> '").append("E").append("'");
		// Because the join is a left join, requisitions with no lot row also have a null
		// leq_dataestorno and pass this filter.
		bui.append(" and lotereq.leq_dataestorno is null ");
		if (Funcoes.textoVazio(lote)) {
			bui.append(" and (lote.lex_codigo is null or lotereq.leq_retornows is null) ");
		} else
			bui.append(" and (lote.lex_codigo = ").append(lote).append(" )");

		if (somenteConfigurados) {
			bui.append(" and length(coalesce(g.ele_xmllabexterno, '')) > 0 ");
		}
		bui.append(
				" and coalesce(g.ele_bloqueado, false) = false "); // ignora exames bloqueados para o laboratório externo


		bui.append("  group by (CASE WHEN (trim(f.ere_codigoapoiado) != '') THEN cast(trim(f.ere_codigoapoiado) AS varchar) ELSE cast(trim(a.exr_codigoapoiado) AS varchar) END) ");
		bui.append(" ,a.exr_descricaomaterial ");
		bui.append(" ,a.exr_datamaterial ");
		bui.append(" ,a.exr_volumediurese ");
		bui.append(" ,a.exr_situacao ");
		bui.append(" ,b.exa_codigo ");
		bui.append(" ,b.exa_descricao ");
		bui.append(" ,a.exr_urgente ");
		bui.append(" ,a.exr_situacao ");
		bui.append(" ,c.mco_codigo ");
		bui.append(" ,c.mco_abreviatura ");
		bui.append(" ,c.mco_solicitarmat ");
		bui.append(" ,c.mco_descricao ");
		bui.append(" ,g.ele_xmllabexterno ");
		bui.append(" ,a.exr_datamaterial ");
		bui.append(" ,g.ele_diasprazo ");
		bui.append(" ,g.ele_valorexame ");
		bui.append("  ,h.req_codigo ");
		bui.append(" ,a.exr_tempodiurese ");
		bui.append(" ,a.exr_dataloteexterno ");
		bui.append(" ,g.lae_codigo ");
		bui.append(" ,rec.rec_descricao ");
		bui.append(" ,a.fil_codigo ");
		bui.append(" ,a.req_codigo ");
		bui.append(" ,lote.lex_codigo ");
		bui.append(" ,t.rec_codigo ");
		bui.append(" ,g.lae_codigo  ");
		return st.executeQuery(bui.toString());
	}

	/**
	 * Fills reg with its exams for the lab and returns it. It returns null when the lab needs a
	 * birth date the patient lacks, no exam qualifies, extra data cannot be loaded, or st is null.
	 * Web runs and the protocols listed below return without extra data. Errors are rethrown as
	 * ThreadDaoException carrying only the message.
	 */
	public static Registro carregarDadosRequisicao(Registro reg, String codRecipiente,
			Map<String, Registro> requisicoes, LaboratorioExterno labExterno, Statement st, boolean isColetaWeb)
			throws Exception {
		// verifica se requisição precisa conter data de nascimento
		if (labExterno != null && labExterno.protocolo.getExigeDataNascimento()
				&& Funcoes.textoVazio(reg.getString(PAC_DATANASC))) {
			String msg = "O paciente da requisição \"" + reg.getString(REQ_CODIGO)
					+ "\" não tem data de nascimento.\nO laboratório externo selecionado exige esse item.";

			Funcoes.mensagem(null, msg, JOptionPane.INFORMATION_MESSAGE);
			return null;
		}

		// A non-empty lex_codigo narrows the exam query to that lot; an empty one switches the
		// query to its no-lot filter.
		String lote = reg.getString("lex_codigo");

		if (st != null) {
			try {
				reg.setValor("lae_codigo", labExterno.codigoLab);
				ResultSet res = carregarDadosExames(reg.getString("fil_codigo"), reg.getString(REQ_CODIGO), codRecipiente,
						st, labExterno, true, lote);

				ArrayList<Registro> exames = new ArrayList<Registro>();
				while (res.next()) {
					exames.add(new Registro(res));
				}

				if (!exames.isEmpty()) {

					if (labExterno.protocolo == Protocolo.DBV2) {
						reg.setValor("listaexames", exames);
					} else {
						reg.setValor("listaexames", exames);
					}
				} else {
					return null;
				}
				// Children are nested under each exam, the same way carregarLote does for most
				// protocols.
				carregarExamesDesmembrados(reg, labExterno, st);

				if (isColetaWeb) {
					return reg;
				}
				DadosAdicionais dadosAdicionais = FabricaExportador.novoDadosAdicionais(labExterno.protocolo);

				if (dadosAdicionais == null) {
					return reg;
				} else if (labExterno.protocolo == Protocolo.DBV2) {
					return reg;
				} else if (labExterno.protocolo == Protocolo.Alvaro) {
					return reg;
				} else if (labExterno.protocolo == Protocolo.SoftLab) {
					return reg;
				}

				// For the remaining protocols the extra-data loader decides, and a false result
				// drops the requisition.
				if (dadosAdicionais.carregaAdicionais(labExterno.codigoLab, reg)) {
					return reg;
				} else {
					return null;
				}

			} catch (Exception e) {
				throw new ThreadDaoException(e.getMessage());
			}
		} else {
			return null;
		}
	}

	/**
	 * Same as carregarDadosRequisicao, but it reads exams through carregarDadosExamesPelaFilial
	 * and a different set of protocols returns before extra data.
	 */
	public static Registro carregarDadosRequisicaoPelaFilial(Registro reg, String codRecipiente,
			Map<String, Registro> requisicoes, LaboratorioExterno labExterno, Statement st, boolean isColetaWeb)
			throws Exception {
		// verifica se requisição precisa conter data de nascimento
		if (labExterno != null && labExterno.protocolo.getExigeDataNascimento()
				&& Funcoes.textoVazio(reg.getString(PAC_DATANASC))) {
			String msg = "O paciente da requisição \"" + reg.getString(REQ_CODIGO)
					+ "\" não tem data de nascimento.\nO laboratório externo selecionado exige esse item.";

			Funcoes.mensagem(null, msg, JOptionPane.INFORMATION_MESSAGE);
			return null;
		}

		String lote = reg.getString("lex_codigo");

		if (st != null) {
			try {
				reg.setValor("lae_codigo", labExterno.codigoLab);
				ResultSet res = carregarDadosExamesPelaFilial(reg.getString("fil_codigo"), reg.getString(REQ_CODIGO),
						codRecipiente, st, labExterno, true, lote);

				ArrayList<Registro> exames = new ArrayList<Registro>();
				while (res.next()) {
					exames.add(new Registro(res));
				}

				if (!exames.isEmpty()) {

					if (labExterno.protocolo == Protocolo.DBV2) {
						reg.setValor("listaexames", exames);
					} else {
						reg.setValor("listaexames", exames);
					}
				} else {
					return null;
				}
				carregarExamesDesmembrados(reg, labExterno, st);

				if (isColetaWeb) {
					return reg;
				}
				DadosAdicionais dadosAdicionais = FabricaExportador.novoDadosAdicionais(labExterno.protocolo);

				if (dadosAdicionais == null) {
					return reg;
				} else if (labExterno.protocolo == Protocolo.DBV2) {
					return reg;
				} else if (labExterno.protocolo == Protocolo.EvtevexWS) {
					return reg;
				}

				if (dadosAdicionais.carregaAdicionais(labExterno.codigoLab, reg)) {
					return reg;
				} else {
					return null;
				}

			} catch (Exception e) {
				throw new ThreadDaoException(e.getMessage());
			}
		} else {
			return null;
		}
	}

	/**
	 * Builds the key from filial padded to ParametrosGerais.getDigitosTuboFilial() digits followed
	 * by req_codigo padded to getDigitosTuboRequisicao() digits, both read from global settings.
	 */
	public static String getChave(Registro reg) {
		return Funcoes.preencheZero(reg.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial())
				.concat(Funcoes.preencheZero(reg.getInt(REQ_CODIGO), ParametrosGerais.getDigitosTuboRequisicao()));
	}

	/**
	 * Reads the live exam rows of one requisition in a lot for the lab, with patient, doctor and
	 * recipient data. Each exam gets a one-element solicitantes list built from the row's doctor,
	 * without the name. agruparInterface 1 joins recipients of type T, and any other value type C.
	 * The lot's fil_codigo comes from Variaveis.filialPadrao, not from a parameter.
	 */
	public static ArrayList<Registro> pegaExamesRequisicao(Statement st, LaboratorioExterno laboratorioExterno,
			String requisicao, String filialDaRequisicao, String lote, int agruparInterface) throws Exception {

		ArrayList<Registro> retorno = new ArrayList<Registro>();
		String tipoReciepente = "C";
		if (agruparInterface == 1)
			tipoReciepente = "T";
		StringBuilder buf = new StringBuilder(
				"select a.fil_codigo, a.fil_kodigo, pac.pac_cpf, pac.pac_rg, pac.pac_datanasc, pac.pac_cartaosus, pac.pac_dum, a.exa_codigo, a.mco_codigo, b.mco_abreviatura, c.exa_descricao, a.req_codigo ");
		buf.append(
				" , e.exr_descricaomaterial, e.exr_datamaterial, e.exr_volumediurese, cast(e.exr_tempodiurese as varchar) as exr_tempodiurese, f.ele_xmllabexterno as ele_xmllabexterno ");
		buf.append(
				" , (CASE WHEN (trim(err.ere_codigoapoiado) != '') THEN cast(trim(err.ere_codigoapoiado) AS varchar) ELSE cast(trim(e.exr_codigoapoiado) AS varchar) END) AS exr_codigoapoiado ");
		buf.append(
				" , (CASE WHEN (err.rec_kodigo is not null) then array_agg(distinct cast(err.rec_kodigo AS varchar))::varchar[] else null END) as rec_kodigo ");
		buf.append(
				" , case  when CHAR_LENGTH(rec.rec_descricao) >= 20 then SUBSTR(rec.rec_descricao, 0,20) else rec.rec_descricao end ");
		buf.append(
				" , med.med_nome, med.med_crm, med.med_conselho, med.med_uf  ");
		buf.append("from loteexternoexamerequisicao a ");
		buf.append(
				" LEFT join examerequisicaorecipiente err on a.fil_kodigo = err.fil_codigo and a.exa_codigo = err.exa_codigo and a.req_codigo = err.req_codigo and a.mco_codigo = err.mco_codigo and err.ere_tipo = '")
				.append(tipoReciepente).append("' ");
		buf.append(
				" LEFT join examematcoleta d on a.fil_kodigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
		buf.append(
				" LEFT join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
		buf.append(
				" LEFT join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
		buf.append(
				" JOIN examerequisicao e on a.fil_kodigo = e.fil_codigo and a.req_codigo = e.req_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo ");
		buf.append(
				" LEFT join examematcoletalabexterno f on d.fil_codigo = f.fil_codigo and d.exa_codigo = f.exa_codigo and d.mco_codigo = f.mco_codigo ");
		buf.append(" LEFT join recipientes rec on rec.fil_codigo = a.fil_codigo and rec.rec_codigo = err.rec_kodigo  ");

		buf.append(
				" LEFT JOIN requisicao req ON e.fil_codigo = req.fil_codigo AND e.req_codigo = req.req_codigo ");

		buf.append(
				" LEFT JOIN paciente pac ON req.fil_codigo = pac.fil_codigo AND req.pac_codigo = pac.pac_codigo ");

		buf.append(
				" LEFT JOIN medico   med ON med.fil_codigo = req.fil_codigo AND med.med_conselho = req.med_conselho AND med.med_crm = req.med_crm and med.med_uf = req.med_uf  ");

		buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append(" and a.fil_kodigo = ").append(filialDaRequisicao);
		buf.append(" and a.req_codigo = ").append(requisicao);
		buf.append(" and a.lex_codigo = ").append(lote);
		// Filtering on f.lae_codigo drops exams with no configuration row for this lab.
		buf.append(" and f.lae_codigo = ").append(laboratorioExterno.codigoLab);
		buf.append(" and (a.ler_datahoraestorno is null and a.usr_codestorno is null) ");
		buf.append(" group by a.fil_codigo,");
		buf.append("  a.fil_kodigo, ");
		buf.append("  a.exa_codigo, ");
		buf.append("  a.mco_codigo, ");
		buf.append("  b.mco_abreviatura, ");
		buf.append("  c.exa_descricao , ");
		buf.append("  e.exr_descricaomaterial, ");
		buf.append("  e.exr_datamaterial, ");
		buf.append("  e.exr_volumediurese, ");
		buf.append("  f.ele_xmllabexterno , ");
		buf.append("  e.exr_descricaomaterial, ");
		buf.append("  e.exr_datamaterial, ");
		buf.append("  e.exr_volumediurese, ");
		buf.append("  e.exr_tempodiurese, ");
		buf.append("  err.ere_codigoapoiado, ");
		buf.append("  e.exr_codigoapoiado, ");
		buf.append("  err.rec_kodigo, ");
		buf.append("  a.req_codigo, ");
		buf.append("  rec.rec_descricao, pac.pac_cpf, pac.pac_rg, pac.pac_datanasc, pac.pac_cartaosus, pac.pac_dum, ");
		buf.append("  med.med_nome, med.med_conselho, med.med_crm, med.med_uf ");

		// For this protocol exr_ordem is added to the grouping and used for ordering; other
		// protocols get no ORDER BY.
		if (laboratorioExterno.protocolo == Protocolo.DBV2) {
			buf.append(" ,e.exr_ordem order by e.exr_ordem asc ");
		}
		ResultSet rs = st.executeQuery(buf.toString());

		while (rs.next()) {
			ArrayList<Registro> solicitantes = new ArrayList<>();
			Registro exame = new Registro(rs);
			Registro med = new Registro();
			med.setValor("medicoCRM", rs.getString("med_crm"));
			med.setValor("ufMedico", rs.getString("med_uf"));
			med.setValor("conselhoMedico", rs.getString("med_conselho"));
			solicitantes.add(med);
			exame.setValor("solicitantes", solicitantes);

			retorno.add(exame);

		}

		return retorno;
	}

	/**
	 * Re-exports an existing lot and, when that succeeds, reloads the lot and attaches the
	 * exporter's report bytes. Returns sucesso false when the protocol has no exporter, when the
	 * token check fails for the protocol that needs one, or on any exception. Web runs put the
	 * error in the message, and desktop runs show it.
	 */
	public RetornoCriarLote reenviarLote(String lote, LaboratorioExterno labExterno, String filial,
			List<Registro> dadosLote, int ordenacao, boolean isColetaWeb, int agruparInterface, Statement st,
			Statement st2, Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
			boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao,
			String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
			String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, String login,
			String filialPadrao, Statement stEstorno) {
		RetornoCriarLote retornoLote = new RetornoCriarLote();
		List<Registro> requisicao = new ArrayList<Registro>();
		try {

			Exportador exp = FabricaExportador.novoExportador(labExterno.protocolo);
			if (exp != null) {
				String xmlConfiguracao = labExterno.configuracao;
				// That protocol needs a valid token before sending and a freshly read
				// configuration.
				if (isLabSaoMarcos(labExterno)) {
					if (!validarConexao(filial, labExterno, st, isColetaWeb)) {
						retornoLote.setSucesso(false);
						return retornoLote;
					}

					xmlConfiguracao = atualizaConfiguracao(labExterno.codigoLab, st, filial);
				}
				// One protocol skips multi-guide grouping and exports the lot data as given
				// through the private helper below.
				if (labExterno.protocolo == Protocolo.HPardini) {
					retornoLote = exportaExamesHPardini(dadosLote, labExterno, lote, ordenacao, exp, isColetaWeb,
							agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface,
							imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
							imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
							digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
							utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais,
							impressoras, tipoEtiquetaSoroteca, arquivar, anular, filial, login, stEstorno);
					return retornoLote;
				} else {
					// Other protocols first merge multi-guides, so each group goes out as one
					// requisition.
					List<Registro> requisicoes = agruparMutiguia(dadosLote, st, agruparGuiasInterface,
							digitosTuboFilial);
					boolean exportou = false;
					// For this protocol each grouped requisition is exported alone. exportou
					// starts true when there is something to send and is ANDed with each result,
					// so with three requisitions and the second failing it ends false. Only the
					// last result is kept as retornoEtiquetas.
					if (labExterno.protocolo == Protocolo.Alvaro) {
						exportou = !requisicoes.isEmpty();

						for (Registro req : requisicoes) {
							requisicao.clear();
							requisicao.add(req);
							RetornoImpressaoEtiquetas retorno = exp.exportarExames(labExterno.codigoLab, lote,
									xmlConfiguracao, true, requisicao, ordenacao, isColetaWeb, agruparInterface, st,
									st2, st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial,
									imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
									agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao,
									digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao,
									tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca,
									arquivar, anular, labExterno, labExterno.agruparMultiguias, filialPadrao, stEstorno);

							exportou = exportou && retorno.isImprimiu();
							retornoLote.setRetornoEtiquetas(retorno);
						}
					} else {
						for (Registro req : requisicoes) {
							requisicao.add(req);
						}
						RetornoImpressaoEtiquetas retorno = exp.exportarExames(labExterno.codigoLab, lote,
								xmlConfiguracao, true, requisicao, ordenacao, isColetaWeb, agruparInterface, st, st2,
								st3, variaveisLogin, agruparGuiasInterface, imprimirEtiquetaTriagemSemMaterial,
								imprimirEtiquetaColetaSemMaterial, imprimirEtiquetaColetaSelecionadaSemMaterial,
								agruparEtqPorQtde, tipoExportacaoInterface, digitosTuboFilial, digitosTuboRequisicao,
								digitosTuboTubo, tuboPrimario, utilizarCapacidadeTuboPrimario, tipoIntegracao,
								tamanhoNomeImpressora, impressorasLocais, impressoras, tipoEtiquetaSoroteca, arquivar,
								anular, labExterno, labExterno.agruparMultiguias, filial, stEstorno);

						exportou = retorno.isImprimiu();
						retornoLote.setSucesso(exportou);
						retornoLote.setRetornoEtiquetas(retorno);
					}

					if (exportou) {
						// lote must parse as an int. The reloaded lot feeds the report, ordered by
						// column -10 for one protocol and -1 otherwise.
						dadosLote = IntegracaoLabExterno.carregarLote(isColetaWeb, Integer.parseInt(lote), labExterno,
								filial, st, st2, false, agruparInterface);

						int colunaOrdenacao = -1;

						if (labExterno.protocolo == Protocolo.DBV2)
							colunaOrdenacao = -10;

						byte[] relatorio = exp.imprimeRelatorio(isColetaWeb, labExterno.codigoLab, String.valueOf(lote),
								dadosLote, colunaOrdenacao, st, Integer.parseInt(filial), digitosTuboRequisicao,
								digitosTuboFilial, impressoras.getImpressoraRelatorio());

						retornoLote.setSucesso(exportou);
						retornoLote.setRelatorioLote(relatorio);
					}
					retornoLote.setSucesso(exportou);
					return retornoLote;
				}
			}
			// Reached only when the factory returns no exporter for the protocol.
			String texto = "O protocolo do lote não permite o reenvio das requisições";
			if (isColetaWeb) {
				retornoLote.setMensagem(texto);
			} else {
				Funcoes.mensagem(Laboratorio.getInstancia(), texto, JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception ex) {
			String mensagem = "Não foi possível reenviar o lote.\n" + ex.getMessage();
			if (isColetaWeb) {
				retornoLote.setMensagem(mensagem);
			} else {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), mensagem, ex.getStackTrace());
			}
		}
		// Every path that reaches here, including an exception, reports failure.
		retornoLote.setSucesso(false);
		return retornoLote;

	}

	/**
	 * Exports the lot data without multi-guide grouping and, on success, reloads the lot using
	 * Variaveis.filialPadrao and attaches the report. The filial argument goes to the exporter and
	 * to the report.
	 */
	private RetornoCriarLote exportaExamesHPardini(List<Registro> dadosLote, LaboratorioExterno labExterno, String lote,
			int ordenacao, Exportador exp, boolean isColetaWeb, int agruparInterface, Statement st, Statement st2,
			Statement st3, String variaveisLogin, boolean agruparGuiasInterface,
			String imprimirEtiquetaTriagemSemMaterial, boolean imprimirEtiquetaColetaSemMaterial,
			boolean imprimirEtiquetaColetaSelecionadaSemMaterial, boolean agruparEtqPorQtde,
			String tipoExportacaoInterface, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
			boolean tuboPrimario, boolean utilizarCapacidadeTuboPrimario, String tipoIntegracao,
			String tamanhoNomeImpressora, String[] impressorasLocais, ImpressorasLabExterno impressoras,
			String tipoEtiquetaSoroteca, Callable<Boolean> arquivar, Callable<Boolean> anular, String filial,
			String login, Statement stEstorno) throws Exception {
		String xmlConfiguracao;
		RetornoImpressaoEtiquetas retorno;
		xmlConfiguracao = labExterno.configuracao;
		RetornoCriarLote retornoLote = new RetornoCriarLote();
		retorno = exp.exportarExames(labExterno.codigoLab, lote, xmlConfiguracao, true, dadosLote, ordenacao, isColetaWeb,
				agruparInterface, st, st2, st3, variaveisLogin, agruparGuiasInterface,
				imprimirEtiquetaTriagemSemMaterial, imprimirEtiquetaColetaSemMaterial,
				imprimirEtiquetaColetaSelecionadaSemMaterial, agruparEtqPorQtde, tipoExportacaoInterface,
				digitosTuboFilial, digitosTuboRequisicao, digitosTuboTubo, tuboPrimario,
				utilizarCapacidadeTuboPrimario, tipoIntegracao, tamanhoNomeImpressora, impressorasLocais, impressoras,
				tipoEtiquetaSoroteca, arquivar, anular, labExterno, labExterno.agruparMultiguias, filial, stEstorno);
		boolean exportou = retorno.isImprimiu();
		retornoLote.setSucesso(exportou);
		retornoLote.setRetornoEtiquetas(retorno);

		if (exportou) {
			dadosLote = IntegracaoLabExterno.carregarLote(isColetaWeb, Integer.parseInt(lote), labExterno,
					Variaveis.filialPadrao, st, st2, false, agruparInterface);
			int colunaOrdenacao = -1;

			if (labExterno.protocolo == Protocolo.DBV2)
				colunaOrdenacao = -10;

			byte[] relatorio = exp.imprimeRelatorio(isColetaWeb, labExterno.codigoLab, String.valueOf(lote),
					dadosLote, colunaOrdenacao, st, Integer.parseInt(filial), digitosTuboRequisicao, digitosTuboFilial,
					impressoras.getImpressoraRelatorio());

			retornoLote.setRelatorioLote(relatorio);
		}
		retornoLote.setSucesso(exportou);
		return retornoLote;
	}

	/**
	 * Delegates the token check for the lab to the imported connection helper's validaToken.
	 */
	protected boolean validarConexao(String filial, LaboratorioExterno labExterno, Statement st, boolean isColetaWeb) {
		ConexaoSaoMarcos conexao = new ConexaoSaoMarcos();
		return conexao.validaToken(filial, labExterno, st, isColetaWeb);
	}

	protected boolean isLabSaoMarcos(LaboratorioExterno labExterno) {
		return labExterno.protocolo == Protocolo.SaoMarcos;
	}
	
	/**
	 * Reads lae_configuracao for the lab and filial. Returns an empty string when st is null, no
	 * row matches or the query fails, logging the SQL text on failure. A null column comes back as
	 * null.
	 */
	public static String atualizaConfiguracao(String codigoLab, Statement st,String filial){
		String sql = "";
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder("select lae_configuracao ");
				bui.append("from labexterno \n");
				bui.append("where fil_codigo = ").append(filial);
				bui.append(" and lae_codigo =  ").append(codigoLab);
				ResultSet res = st.executeQuery(sql = bui.toString());
				if (res.next()) {
					return res.getString("lae_configuracao");					
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + sql, e.getStackTrace(),
						"CriaLoteExportacao:");				
			}
		}
		return "";
	}

	/**
	 * Offers a save dialog for the XML, starting in the last used directory. With reenvio false
	 * the chooser is built with a notice that the lot already exists. Only an XML filter is
	 * offered, the dialog opens only for non-empty xml, and the file is written only on approval.
	 * The chooser is returned either way; write errors are shown, not thrown.
	 */
	public JFileChooser gerarArquivo(String xml, File file, boolean reenvio, String descricaoFilter) {

		JFileChooser chooser = ComponenteFactory.novoJFileChooser(null,
				Variaveis.ultimoDiretorioDialogo != null ? Variaveis.ultimoDiretorioDialogo.getAbsolutePath() : null,
				reenvio ? null
						: "Lote já foi criado se necessitar gerar o arquivo utilize a opção de reenvio de lote!");
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setSelectedFile(file);
		chooser.setFileFilter(ComponenteFactory.novoFileFilter(descricaoFilter, "xml"));
		if (!Funcoes.textoVazio(xml)) {
			int option = -1;
			option = chooser.showOpenDialog(null);

			boolean continuar = (option == JFileChooser.APPROVE_OPTION);
			if (continuar) {
				try {
					StringUtil.escreverArquivoTexto(chooser.getSelectedFile().getPath(), xml);
				} catch (Exception e) {
					ErrorLogger.mostraMensagem(null,
							"Não foi possível exportar o arquivo.\n" + "Mensagem: " + e.getMessage(), e.getStackTrace());
				}
			}
		}
		return chooser;
	}


	/**
	 * Draws the next value from the sequence codigolote_<filial>_<lab>_sequence and returns
	 * Variaveis.filialPadrao followed by the value padded to 7 digits; the prefix comes from the
	 * global setting, not from filial. On SQLException, including a missing sequence or no row, it
	 * logs and returns 0. criarLote then raises 0 to the exporter's highest lot.
	 */
	public String retornaCodigoLote(String codigoLab, Statement st, String filial){
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("select nextval('codigolote_");
			sb.append(filial).append("_");
			sb.append(codigoLab);
			sb.append("_sequence') as codigo");
			ResultSet rs = st.executeQuery(sb.toString());

			rs.next();
			return Variaveis.filialPadrao+Funcoes.preencheZero(rs.getString("codigo"), 7);
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: ", e.getStackTrace(),
					"CriaLoteExportacao:");
			return "0";
		}
	}
	
	/**
	 * Stores the caller's map itself in the static field shared by all instances.
	 */
	public static void setListaEstornados(HashMap<String, String> listaEstornados) {
		IntegracaoLabExterno.listaEstornados = listaEstornados;
	}

}
