package evtevex.laboratorio.util.faturamento.eletronico;
import evtevex.comum.TabelaANS;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DetalhamentoErroFaturamento;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.ErrosFaturamento;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.ValidaDoc;
import evtevex.util.tabela.Registro;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Tiss extends AbstractFaturamentoEletronico implements
		FaturamentoEletronico {

	Registro config = null;

	@Override
	public String[] situacoesPermitidasExame(String xml) {
		return null;
	}

	@Override
	public boolean validarCasasDecimais() {
		return true;
	}

	@Override
	public String getCodificacaoArquivo() {
		// Without a config the file encoding is ISO-8859-1.
		if (config != null)
			return FaturamentoEletronico.CODIFICACAO.getCodificacao(
					config.getValor("codificacaoArquivo").toString()).codificacao;
		else
			return FaturamentoEletronico.CODIFICACAO.ISO_8859_1.codificacao;
	}

	// Lista que ignora requisicoes ja adicionadas
	private class GuiasRepetidas extends ArrayList<DadosFaturamento> {

		@Override
		public boolean add(DadosFaturamento e) {
			if (!this.contains(e)) {
				return super.add(e);
			}
			return false;
		}

	}

	@Override
	public void verificaErrosFatura(
			ArrayList<DadosFaturamento> requisicoes,
			Registro configuracaoConvenio) {
		DadosFaturamento requisicaoFaturada;
		HashMap<String, ArrayList<DadosFaturamento>> listaGuiasRepetidas = new HashMap<String, ArrayList<DadosFaturamento>>();

		if (requisicoes != null && requisicoes.size() > 0
				&& configuracaoConvenio != null) {
			for (int k = 0; k < requisicoes.size(); k++) {
				requisicaoFaturada = requisicoes.get(k);
				if (requisicaoFaturada == null) {
					continue;
				}

				// Old problems are cleared before the faturar test, so a requisicao left out of
				// billing ends with no problems.
				requisicaoFaturada.clearProblemas();
				if (!requisicaoFaturada.getFaturar()) {
					continue;
				}

				StringBuilder msg = new StringBuilder();

				// This must parse as an int or NumberFormatException ends the whole check. It is
				// read again for each requisicao.
				int tamanhoMinimoGuia = Integer
						.parseInt(configuracaoConvenio
								.getString("tamanhoMinimoGuia"));

				VersaoTiss versaoTiss = VersaoTiss
						.getVersaoPorDescricao(configuracaoConvenio
								.getString("versaoArquivo"));
				boolean versaoAcima30001 = versaoTiss
						.isVersaoMaior(VersaoTiss.V_3_00_01);

				if (versaoAcima30001) {
					if (Funcoes.textoVazio(StringUtil.limpaString(
							configuracaoConvenio.getValor(
									"cnpjPrestadorNaOperadora").toString(),
							new String[] { ",", ".", "/", "-" }))
							&& Funcoes.textoVazio(requisicaoFaturada
									.getCnpjFilial())
							&& !ValidaDoc.checkDoc(
									requisicaoFaturada.getCnpjFilial(),
									7)) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.CNPJ_CODIGO_PRESTADOR_OPERADORA,
								null, null));
					}
				} else {
					if (configuracaoConvenio.getBoolean("adicionarCNPJOperadora")) {
						if (Funcoes.textoVazio(requisicaoFaturada.getCnpjFilial())
								|| !ValidaDoc.checkDoc(
										requisicaoFaturada.getCnpjFilial(),
										7)) {
							requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.CNPJ_CODIGO_PRESTADOR_OPERADORA,
									null, null));
						}
					} else {
						if (Funcoes.textoVazio(StringUtil.limpaString(
								configuracaoConvenio.getValor(
										"cnpjPrestadorNaOperadora").toString(),
								new String[] { ",", ".", "/", "-" }))
								&& Funcoes.textoVazio(configuracaoConvenio
										.getValor("codigoPrestadorNaOperadora")
										.toString())) {
							requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.CNPJ_CODIGO_PRESTADOR_OPERADORA,
									null, null));
						}
					}
				}
				// Here and in the other getValor(...).toString() calls, the key must be present
				// with a non-null value, or a NullPointerException follows.
				if (Funcoes.textoVazio((configuracaoConvenio.getValor(
						"convenioRegistroANS").toString()))) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.DESTINO, null, null));
				}
				if (Funcoes.textoVazio(configuracaoConvenio.getValor(
						"registroANS").toString())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.IDENTIFICACAO_FONTE_PAGADORA,
							null, null));
				}

				String guiaAnterior = null;
				for (int i = 0; i < requisicaoFaturada.getExamesCount(); i++) {
					DadosExameFaturamento exame = requisicaoFaturada
							.getExame(i);

					// Exames not marked for billing get no checks and never enter the
					// repeated-guia map.
					if (!exame.getFaturar()) {
						continue;
					}

					StringBuilder nomeExame = new StringBuilder();
					// Produces the exam name in quotes followed by a period. It is used as the
					// detail text of the per-exame problems.
					nomeExame.append("\"" + exame.getNomeExame() + "\".");

					exame.getCodigoExame();

					// guia: gerada automaticamente ou obrigatoria
					String codigoGuia = exame.getCodigoGuia();
					if (codigoGuia == null || Funcoes.textoVazio(codigoGuia)) {
						if (configuracaoConvenio.getBoolean("guiaAutomatica")) {
							if (configuracaoConvenio.getBoolean("ignorarCodigoFilial")) {
								// The guia is the requisicao at width 8. Without
								// ignorarCodigoFilial, the filial code at width 2 is put in front,
								// giving 10 characters.
								codigoGuia = Funcoes.preencheZero(
										requisicaoFaturada.getRequisicao(), 8);
							} else {
								codigoGuia = Funcoes.preencheZero(
										requisicaoFaturada.getCodigoFilial(), 2)
										+ Funcoes.preencheZero(
												requisicaoFaturada.getRequisicao(), 8);
							}
							// The generated number is stored on the exame before the guia checks
							// further down. Those checks read exame.getCodigoGuia(), so the
							// generated guia is also length-checked and entered in the
							// repeated-guia map.
							exame.setDeveGuia(false);
							exame.setCodigoGuia(codigoGuia);
						} else {
							requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.NUMERO_GUIA_PRESTADOR,
									nomeExame.toString(), exame));
						}
					}

					// data da guia
					if (exame.getDataGuia() == null) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.DATA_EMISSAO_GUIA,
								nomeExame.toString(), exame));
					}

					// codigoAMB
					if ((exame.getCodigoAMB() == null)
							|| (Funcoes.textoVazio(exame.getCodigoAMB()))) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.PROCEDIMENTO_AMB, nomeExame
										.toString(), exame));
					}

					// dataExame
					if (exame.getDataExame() == null) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.PROCEDIMENTO_DATA, nomeExame
										.toString(), exame));
					}

					// valor total do exame
					if (exame.getValorTotalExame() == null) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.VALOR_SERVICO_EXECUTADO,
								nomeExame.toString(), exame));
					}

					if (versaoAcima30001
							&& !Funcoes.textoVazio(exame.getCodigoAutorizacao())
							&& (exame.getDataAutorizacao() == null)) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.DATA_AUTORIZACAO_NAO_INFORMADA,
								nomeExame.toString(), exame));						
					}

					// codigoTabela
					if ((requisicaoFaturada.getTipoTabela() == null)
							|| (requisicaoFaturada.getTipoTabela().equals(
									TabelaANS.TiposTabela.Tipo_NAO_CONFIGURADO))) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.PROCEDIMENTO_TABELA,
								nomeExame.toString(), exame));
					}
					// numero da guia do prestador
					if (exame.getCodigoGuia() != null
							&& !Funcoes.textoVazio(exame.getCodigoGuia())) {
						String guia = exame.getCodigoGuia();
						// guiaAnterior skips only an unbroken run of the same guia, compared
						// without case, so the minimum-length error is raised once per run. A guia
						// that comes back after a different one is checked again. Zero or less
						// turns the check off.
						if (tamanhoMinimoGuia > 0
								&& !guia.equalsIgnoreCase(guiaAnterior)) {
							guiaAnterior = guia;
							if (guia.length() < tamanhoMinimoGuia) {
								requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
										ErrosFaturamento.GUIA_TAMANHO_MINIMO,
										" - Tam. m\u00ednimo = "
												+ tamanhoMinimoGuia + ".", exame));
							}
						}

						// Keys are the exact guia text, case included, unlike the case-insensitive
						// comparison above.
						if (listaGuiasRepetidas.containsKey(guia)) {
							ArrayList<DadosFaturamento> lista = listaGuiasRepetidas
									.get(guia);
							lista.add(requisicaoFaturada);
						} else {
							ArrayList<DadosFaturamento> lista = new GuiasRepetidas();
							lista.add(requisicaoFaturada);
							listaGuiasRepetidas.put(guia, lista);

						}
					}
				}

				// matricula
				if (requisicaoFaturada.getMatricula() == null
						|| Funcoes.textoVazio(requisicaoFaturada.getMatricula())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.BENEFICIARIO_CARTEIRINHA, null,
							null));
				}

				// nome do paciente
				if (requisicaoFaturada.getNomePaciente() == null
						|| Funcoes.textoVazio(requisicaoFaturada
								.getNomePaciente())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.BENEFICIARIO_NOME_BENEFICIARIO,
							null, null));
				}

				// nome do plano
				if ((requisicaoFaturada.getNomePlano() == null || Funcoes
						.textoVazio(requisicaoFaturada.getNomePlano()))
						&& (requisicaoFaturada.getConvenioFantasia() == null || Funcoes
								.textoVazio(requisicaoFaturada
										.getConvenioFantasia()))) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.BENEFICIARIO_PLANO, null, null));
				}

				// solicitante
				boolean crmNaoInformado = false;
				if (Funcoes.textoVazio(requisicaoFaturada.getConselhoMedico())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.SOLICITANTE_CONSELHO, null, null));
					crmNaoInformado = true;
				}

				if (Funcoes.textoVazio(requisicaoFaturada.getCRMMedico())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.SOLICITANTE_NUMERO, null, null));
					crmNaoInformado = true;
				}

				if (Funcoes.textoVazio(requisicaoFaturada.getUFMedico())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.SOLICITANTE_UF, null, null));
					crmNaoInformado = true;
				}
				if (Funcoes.textoVazio(requisicaoFaturada.getNomeMedico())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.SOLICITANTE_NOME, null, null));
				}
				boolean checkUtilizarCpfCnpjPadrao = false;
				boolean enviarCodigoPrestadorPadraoParaMedicoSolicitante = false;

				// The two flags below stay false unless the version passes 3.02.00, there is no
				// operator code for the doctor, enviarCRM is off and the doctor's CPF is empty.
				// The fallbacks count only where a doctor identifier is actually missing.
				if ((versaoTiss.isVersaoMaior(VersaoTiss.V_3_02_00))
						&& (Funcoes.textoVazio(requisicaoFaturada
								.getCodigoMedicoOperadora()))
						&& !configuracaoConvenio.getBoolean("enviarCRM")) {

					if ((requisicaoFaturada.getCpfMedico() == null || Funcoes
							.textoVazio(requisicaoFaturada.getCpfMedico()))) {
						// The value must be a non-null Boolean. The cast and unboxing fail
						// otherwise, unlike the next key, which is null-checked.
						checkUtilizarCpfCnpjPadrao = ((Boolean) configuracaoConvenio
								.getValor("utilizarCpfCnpjPadrao"))
								.booleanValue();

						if (!Funcoes
								.objectIsNull(configuracaoConvenio
										.getValor("enviarCodigoPrestadorPadraoMedicoSolicitante"))) {
							enviarCodigoPrestadorPadraoParaMedicoSolicitante = ((Boolean) configuracaoConvenio
									.getValor("enviarCodigoPrestadorPadraoMedicoSolicitante"))
									.booleanValue();
						}

					}
				}

				if (versaoTiss.isVersaoMaior(VersaoTiss.V_3_00_01)) {
					// Past 3.05.00 the default provider code is also accepted in place of the
					// doctor's identifier. The middle range accepts only the default CPF/CNPJ.
					if (versaoTiss.isVersaoMaior(VersaoTiss.V_3_05_00)) {
						if ((Funcoes.textoVazio(requisicaoFaturada
								.getCodigoMedicoOperadora()))
								&& !configuracaoConvenio.getBoolean("enviarCRM")
								&& ((requisicaoFaturada.getCpfMedico() == null || Funcoes
										.textoVazio(requisicaoFaturada
												.getCpfMedico())))
								&& !checkUtilizarCpfCnpjPadrao
								&& !enviarCodigoPrestadorPadraoParaMedicoSolicitante) {
							requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CPF,
									null, null));
						}
					} else {
						if ((Funcoes.textoVazio(requisicaoFaturada
								.getCodigoMedicoOperadora()))
								&& !configuracaoConvenio.getBoolean("enviarCRM")
								&& (((requisicaoFaturada.getCpfMedico() == null || Funcoes
										.textoVazio(requisicaoFaturada
												.getCpfMedico())))
										&& !checkUtilizarCpfCnpjPadrao)) {
							requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CPF,
									null, null));
						}
					}
				} else {
					// In older versions the error is raised only when a CRM field (council, number
					// or UF) was missing above. It is raised either when CRM sending is on without
					// an operator code, or when the CPF is also empty.
					if ((Funcoes.textoVazio(requisicaoFaturada
							.getCodigoMedicoOperadora()))
							&& configuracaoConvenio.getBoolean("enviarCRM")
							&& crmNaoInformado) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CRM,
								null, null));
					} else if ((requisicaoFaturada.getCpfMedico() == null || Funcoes
							.textoVazio(requisicaoFaturada.getCpfMedico()))
							&& crmNaoInformado) {
						requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
								ErrosFaturamento.SOLICITANTE_CODIGO_OPERADORA_CRM,
								null, null));
					}
				}

				// executante
				if (requisicaoFaturada.getRazaoSocialFilial() == null
						|| Funcoes.textoVazio(requisicaoFaturada
								.getRazaoSocialFilial())) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.EXECUTANTE_NOME, null, null));
				}

				// CNES is required only for these exact version descriptions, matched as strings.
				// Versions outside this list never get the error.
				if ((configuracaoConvenio.getString("versaoArquivo").equals(
						VersaoTiss.V_3_00_01.getDescricao())
						|| configuracaoConvenio.getString("versaoArquivo")
								.equals(VersaoTiss.V_3_01_00.getDescricao())
						|| configuracaoConvenio.getString("versaoArquivo")
								.equals(VersaoTiss.V_3_02_00.getDescricao())
						|| configuracaoConvenio.getString("versaoArquivo")
								.equals(VersaoTiss.V_3_02_01.getDescricao()) || configuracaoConvenio
						.getString("versaoArquivo").equals(
								VersaoTiss.V_3_02_02.getDescricao()))
						&& (((requisicaoFaturada.getCodigoCnesExecutante() == null) || (Funcoes
								.textoVazio(requisicaoFaturada
										.getCodigoCnesExecutante()))))) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.CNES_FILIAL_EXECUTANTE, null,
							null));
				}

				// valorTotal
				if (requisicaoFaturada.getValorTotal() == null) {
					requisicaoFaturada.addProblema(new DetalhamentoErroFaturamento(
							ErrosFaturamento.VALOR_TOTAL_GERAL, null, null));
				}
			}
		}

		// The getValor null test guards getBoolean against a missing key. This step also runs when
		// requisicoes is null or empty, and the map is then empty.
		if (configuracaoConvenio != null
				&& configuracaoConvenio.getValor("proibirGuiaRepetida") != null
				&& configuracaoConvenio.getBoolean("proibirGuiaRepetida")) {

			Set<String> guias = listaGuiasRepetidas.keySet();

			Iterator<String> it = guias.iterator();

			String guia;

			while (it.hasNext()) {
				guia = it.next();

				ArrayList<DadosFaturamento> lista = listaGuiasRepetidas
						.get(guia);

				// Only guias shared by two or more distinct requisicoes are reported. Each
				// requisicao gets a GUIA_REPETIDA naming every other one, e.g. "(Fil.: 1, Req:
				// 10), (Fil.: 2, Req: 11)".
				if (lista.size() > 1) {
					for (int i = 0; i < lista.size(); i++) {
						DadosFaturamento requisicao = lista.get(i);

						if (requisicao != null) {
							StringBuilder buf = new StringBuilder();
							for (int j = 0; j < lista.size(); j++) {

								if (j != i) {
									if (buf.length() > 0) {
										buf.append(", ");
									}

									DadosFaturamento reqAux = lista.get(j);
									buf.append("(Fil.: ").append(
											reqAux.getCodigoFilial()).append(
											", Req: ").append(
											reqAux.getRequisicao()).append(")");
								}
							}
							requisicao.addProblema(new DetalhamentoErroFaturamento(
									ErrosFaturamento.GUIA_REPETIDA, buf
											.toString(), null));
						}
					}
				}
			}
		}
	}


}
