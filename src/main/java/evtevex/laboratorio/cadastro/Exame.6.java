package evtevex.laboratorio.cadastro;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.bean.cadastro.ExameMaterialColetaTaxaBean;
import evtevex.model.vo.cadastro.exame.ExameMatColetaHospitalVO;
import evtevex.service.cadastro.ExameMaterialColetaTaxaService;
import evtevex.service.cadastro.exame.ExameMatColetaLabExternoService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("serial")
public class Exame extends FrmCadPadrao implements ActionListener {

	ExameMaterialColetaTaxaService exameMaterialColetaTaxaService = new ExameMaterialColetaTaxaService();
	
	/**
	 * When an exam is being copied, its text is the exam code given to the copied hospital
	 * integrations.
	 */
	TTextField txtCodigo = new TTextField(5);

	/**
	 * When true, the main query selects emc_limitequantificacao and the model reads it. Both steps
	 * depend on this flag, because reading the column without selecting it fails.
	 */
	private boolean adicionarCampoQuantificacao = false;

	/**
	 * Carrega todos os dados do par exame/material (recipientes, interfaces, laboratorios externos,
	 * convenios, grupos, layouts e taxas) em um unico modelo. Retorna null se o par nao existir.
	 */
	private DadosModelo buscaDadosModelo(Statement st, String filial, String exame, String material, boolean isCopiandoExame) throws SQLException {
		// One builder is reused for every query below, and each block clears it before appending.
		StringBuilder buf = new StringBuilder();

		buf.delete(0, buf.length());
		buf.append("select a.mco_codigo, a.emc_default, a.emc_instrcoleta, a.emc_preparo, a.emc_prepamostra, a.emc_inadequada, a.emc_referencia, a.emc_procedimento, ");
		buf.append(" a.prz_codigo, a.met_codigo, a.emc_pergunta, a.emc_codigoamb, a.emc_codigocbhpm, a.emc_conservacao, a.emc_diasconserva, a.emc_temperaturainicial, ");
		buf.append("a.emc_temperaturafinal, b.mco_descricao, c.prz_descricao, d.met_descricao, a.emc_pagina, a.emc_ordem, a.emc_instrucaocoleta, a.emc_solicitarjejum, ");
		buf.append("a.emc_obrigamedicamento, a.emc_marcarexterno, a.emc_obrigadum, a.emc_mensagem, a.emc_obrigapeso, a.emc_obrigaaltura, a.emc_obrigavolume, ");
		buf.append("a.emc_proibido, a.lae_codigo, a.emc_xmllabexterno, a.emc_obrigatempodiurese, a.emc_imprimirmapa, a.emc_proibidoapoio, a.emc_xmlintegrahospital, ");
		buf.append("e.lae_descricao, a.emc_temposoroteca, a.emc_tipotemposoroteca, b.mco_abreviatura, a.emc_obrigafotopaciente, a.emc_obrigabiometriapaciente, a.emc_conservarsoroteca, ");
		buf.append(" a.emc_quantidadelaminas, a.emc_custosimples, a.emc_preparoespecial, a.emc_materialcongelado, a.emc_duplaconferencia, a.emc_exigirprocedencia, a.emc_obrigaperiodogestacional ");

		if (adicionarCampoQuantificacao) {
			buf.append(", a.emc_limitequantificacao ");
		}

		buf.append(" from examematcoleta a ");
		buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo=b.mco_codigo ");
		buf.append("left join prazoentrega c on a.fil_codigo = c.fil_codigo and a.prz_codigo=c.prz_codigo ");
		buf.append("left join metodologia d on a.fil_codigo = d.fil_codigo and a.met_codigo=d.met_codigo ");
		buf.append("left join labexterno e on a.fil_codigo = e.fil_codigo and a.lae_codigo=e.lae_codigo ");
		// Filial and material are appended unquoted as numbers. The exam code is escaped and
		// compared case-insensitively.
		buf.append(" where a.fil_codigo=");
		buf.append(filial);
		buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo = ").append(
				material);
		buf.append(" order by a.mco_codigo");
		ResultSet rs1 = Conexao.executeQuery(st, buf);
		DadosModelo dados = null;
		// Only the first matching row is used. If there is no row, every related query is skipped
		// and null is returned.
		if (rs1.next()) {
			dados = new DadosModelo();

			dados.setCustoSimples(rs1.getDouble("emc_custosimples"));

			dados.setCodExame(exame);
			dados.setMatCol(rs1.getInt("mco_codigo"), rs1.getString("mco_descricao"), rs1.getString("mco_abreviatura"));
			dados.setPrazo(rs1.getInt("prz_codigo"), rs1.getString("prz_descricao"));
			dados.setMetodo(rs1.getInt("met_codigo"), rs1.getString("met_descricao"));
			dados.setPagina(rs1.getInt("emc_pagina"));
			dados.setOrdem(rs1.getInt("emc_ordem"));
			dados.setColeta(rs1.getString("emc_instrcoleta"));
			dados.setPergunta(rs1.getString("emc_pergunta"));
			dados.setPrepAmostra(rs1.getString("emc_prepamostra"));
			dados.setPreparo(rs1.getString("emc_preparo"));
			dados.setInadequada(rs1.getString("emc_inadequada"));
			dados.setReferencia(rs1.getString("emc_referencia"));
			dados.setProcedimento(rs1.getString("emc_procedimento"));
			dados.setMensagem(rs1.getString("emc_mensagem"));
			dados.setMaterialPadrao(rs1.getBoolean("emc_default"));
			dados.setMarcarComoExterno(rs1.getBoolean("emc_marcarexterno"));
			dados.setCodigoAMB(rs1.getString("emc_codigoamb"));
			dados.setCodigoCBHPM(rs1.getString("emc_codigocbhpm"));
			dados.setConservacao(rs1.getString("emc_conservacao"));
			dados.setInstrucoesColeta(rs1.getString("emc_instrucaocoleta"));
			dados.setJejum(rs1.getBoolean("emc_solicitarjejum"));
			dados.setObrigaMedicamento(rs1.getBoolean("emc_obrigamedicamento"));
			dados.setObrigaDUM(rs1.getBoolean("emc_obrigadum"));
			dados.setObrigaPeso(rs1.getBoolean("emc_obrigapeso"));
			dados.setObrigaAltura(rs1.getBoolean("emc_obrigaaltura"));
			dados.setObrigaVolume(rs1.getBoolean("emc_obrigavolume"));
			dados.setObrigaTempoDiurese(rs1.getBoolean("emc_obrigatempodiurese"));
			dados.setMaterialProibido(rs1.getBoolean("emc_proibido"));
			dados.setMaterialProibidoApoio(rs1.getBoolean("emc_proibidoapoio"));
			dados.setImprimirMapa(rs1.getBoolean("emc_imprimirmapa"));
			dados.setDiasSoroteca(rs1.getInt("emc_temposoroteca"));
			dados.setTipoDiasSoroteca(rs1.getString("emc_tipotemposoroteca"));
			dados.setConservarSoroteca(rs1.getString("emc_conservarsoroteca"));
			dados.setObrigaFotoPaciente(rs1.getBoolean("emc_obrigafotopaciente"));
			dados.setObrigaBiometriaPaciente(rs1.getBoolean("emc_obrigabiometriapaciente"));
			dados.setCopiasEtiquetaLamina(rs1.getInt("emc_quantidadelaminas"));
			dados.setPreparoEspecial(rs1.getBoolean("emc_preparoespecial"));
			dados.setMaterialCongelado(rs1.getBoolean("emc_materialcongelado"));
			dados.setDuplaConferencia(rs1.getBoolean("emc_duplaconferencia"));
			dados.setExigirProcedencia(rs1.getBoolean("emc_exigirprocedencia"));
			dados.setExigirPeriodoGestacional(rs1.getBoolean("emc_obrigaperiodogestacional"));
			// When copying, the single hospital integration XML is left unset, so it is not
			// carried into the copy.
			if (!isCopiandoExame) {
				dados.setXmlIntegracaoHospital(rs1.getString("emc_xmlintegrahospital"));
			}

			// A NULL emc_diasconserva becomes -1 so it can be told apart from 0, because getInt
			// would return 0 for NULL as well.
			if (!DBUtil.campoNull(rs1.getString("emc_diasconserva"))) {
				dados.setDiasConservacao(rs1.getInt("emc_diasconserva"));
			} else {
				dados.setDiasConservacao(-1);
			}
			dados.setTemperaturaConservacaoInicial(rs1.getString("emc_temperaturainicial"));
			dados.setTemperaturaConservacaoFinal(rs1.getString("emc_temperaturafinal"));

			if (adicionarCampoQuantificacao) {
				dados.setLimiteQuantificacao(rs1.getString("emc_limitequantificacao"));
			}

			buf.delete(0, buf.length());
			buf.append(" select emh_sistema, emh_xmlconfiguracao ");
			buf.append(" from examematcoletahospital a ");
			buf.append(" where a.fil_codigo=").append(filial);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo=").append(material);
			ResultSet rsIntHosp = Conexao.executeQuery(st, buf.toString());
			ArrayList<ExameMatColetaHospitalVO> integracoesHospitais = new ArrayList<ExameMatColetaHospitalVO>();
			if (rsIntHosp != null) {
				while (rsIntHosp.next()) {
					ProtocoloIntegracaoHospital sistema = ProtocoloIntegracaoHospital.getProtocoloCodigo(rsIntHosp.getString("emh_sistema"));
					// When copying, the hospital integrations are tied to the code typed in
					// txtCodigo rather than the source exam, so they carry over to the new exam.
					// Filial and material must be numeric strings, because Integer.valueOf throws
					// otherwise.
					String codExame = isCopiandoExame ? txtCodigo.getText() : exame;
					ExameMatColetaHospitalVO integracaoHospital = new ExameMatColetaHospitalVO(Integer.valueOf(filial), codExame, Integer.valueOf(material),
							sistema, rsIntHosp.getString("emh_xmlconfiguracao"));
					integracoesHospitais.add(integracaoHospital);
				}
				// The list is set only when the result set exists, and it is empty if no
				// integration rows match.
				dados.setIntegracoesHospitais(integracoesHospitais);
			}
			if (rsIntHosp != null) {
				rsIntHosp.close();
			}

			buf.delete(0, buf.length());
			buf.append("select a.rec_codigo, a.rco_qtde, b.rec_descricao, a.rco_volume, b.unm_codigo, a.rco_interface ");
			buf.append("from recipcoleta a ");
			buf.append("left join recipientes b on a.fil_codigo = b.fil_codigo and a.rec_codigo=b.rec_codigo ");
			buf.append("where a.fil_codigo=");
			buf.append(filial);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo=");
			buf.append(material);
			// Because the filter on b.rec_tipo sits in the where clause, recipcoleta rows with no
			// matching collection-type recipient are left out.
			buf.append(" and b.rec_tipo='");
			buf.append("C");
			buf.append("'");
			ResultSet rsRecipCol = Conexao.executeQuery(st, buf.toString());
			if (rsRecipCol != null) {
				while (rsRecipCol.next()) {
					// A NULL volume becomes an empty string rather than a formatted zero, because
					// getDouble returns 0 for NULL. Otherwise the "0.000" pattern gives three
					// decimals, for example 2.5 becomes 2.500.
					dados.addRecipColeta(rsRecipCol.getInt("rec_codigo"), rsRecipCol.getString("rec_descricao"), rsRecipCol.getInt("rco_qtde"),
							rsRecipCol.getString("rco_volume") == null ? "" : Funcoes.formataDecimal("0.000", rsRecipCol.getDouble("rco_volume")),
							rsRecipCol.getString("unm_codigo"), rsRecipCol.getBoolean("rco_interface"));
				}
			}
			if (rsRecipCol != null) {
				rsRecipCol.close();
			}

			buf.delete(0, buf.length());
			buf.append("select a.rec_codigo, a.rtr_qtde, b.rec_descricao, a.rtr_volume, b.unm_codigo, a.rtr_interface ");
			buf.append("from reciptriagem a ");
			buf.append("left join recipientes b on a.fil_codigo = b.fil_codigo and a.rec_codigo=b.rec_codigo ");
			buf.append("where a.fil_codigo=");
			buf.append(filial);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo=");
			buf.append(material);
			// Only triage-type recipients are kept. As above, rows without a matching recipient
			// are dropped by the where filter.
			buf.append(" and b.rec_tipo='");
			buf.append("T");
			buf.append("'");
			ResultSet rsRecipTri = Conexao.executeQuery(st, buf.toString());
			if (rsRecipTri != null) {
				while (rsRecipTri.next()) {
					dados.addRecipTriagem(rsRecipTri.getInt("rec_codigo"), rsRecipTri.getString("rec_descricao"), rsRecipTri.getInt("rtr_qtde"),
							rsRecipTri.getString("rtr_volume") == null ? "" : Funcoes.formataDecimal("0.000", rsRecipTri.getDouble("rtr_volume")),
							rsRecipTri.getString("unm_codigo"), rsRecipTri.getBoolean("rtr_interface"));
				}
			}
			if (rsRecipTri != null) {
				rsRecipTri.close();
			}

			buf.delete(0, buf.length());
			buf.append("select a.mat_codigo, a.mex_utilizado, a.mex_qtde, b.mat_descricao, a.mex_cobrarbalcao, a.mex_perguntarquantidade ");
			buf.append("from materialexame a ");
			buf.append("left join material b on a.fil_codigo = b.fil_codigo and a.mat_codigo=b.mat_codigo ");
			buf.append("where a.fil_codigo=");
			buf.append(filial);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo=");
			buf.append(material);
			ResultSet rsMaterial = Conexao.executeQuery(st, buf.toString());
			if (rsMaterial != null) {
				while (rsMaterial.next()) {
					dados.addMaterialUtilizado(rsMaterial.getInt("mat_codigo"), rsMaterial.getString("mat_descricao"), rsMaterial.getFloat("mex_qtde"),
							Tipos.tipoMaterialUtilizadoUtilizar(rsMaterial.getString("mex_utilizado")),
							rsMaterial.getBoolean("mex_cobrarbalcao"), rsMaterial.getBoolean("mex_perguntarquantidade"));
				}
			}
			if (rsMaterial != null) {
				rsMaterial.close();
			}

			buf.delete(0, buf.length());

			// The price tables are loaded between the material and principle queries, and the
			// copying flag is passed along.
			buscaDadosTabelasPrecos(filial, exame, material, st, dados, isCopiandoExame);

			buf.delete(0, buf.length());
			buf.append("select a.prc_codigo, b.prc_descricao, a.exp_mensagem, a.exp_aumentoa, a.exp_aumentof, a.exp_diminuia, a.exp_diminuif ");
			buf.append(" from examesprincipios a ");
			buf.append("left join principios b on a.fil_codigo = b.fil_codigo and a.prc_codigo=b.prc_codigo ");
			buf.append("where a.fil_codigo=");
			buf.append(filial);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo=");
			buf.append(material);
			// Principles come back ordered by their four increase/decrease flags.
			buf.append(" order by a.exp_aumentoa, a.exp_aumentof, a.exp_diminuia, a.exp_diminuif");
			ResultSet rsPrincipio = Conexao.executeQuery(st, buf.toString());
			if (rsPrincipio != null) {
				while (rsPrincipio.next()) {
					dados.addPrincipios(rsPrincipio.getInt("prc_codigo"), rsPrincipio.getString("prc_descricao"), rsPrincipio.getString("exp_mensagem"),
							rsPrincipio.getBoolean("exp_aumentoa"), rsPrincipio.getBoolean("exp_aumentof"), rsPrincipio.getBoolean("exp_diminuia"),
							rsPrincipio.getBoolean("exp_diminuif"));
				}
			}
			if (rsPrincipio != null) {
				rsPrincipio.close();
			}

			// Busca os prazos por convenio (examematconvenioprazo)
			buf.delete(0, buf.length());
			buf.append("select a.con_codigo, a.prz_codigo, b.con_fantasia, c.prz_descricao ");
			buf.append("from examematconvenioprazo a ");
			buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
			buf.append("left join prazoentrega c on a.fil_codigo = c.fil_codigo and a.prz_codigo = c.prz_codigo ");
			buf.append("where a.fil_codigo = ").append(filial);
			buf.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
			buf.append(" and a.mco_codigo = ").append(material);
			buf.append(" order by a.con_codigo");

			ResultSet rsPrazos = Conexao.executeQuery(st, buf);
			while (rsPrazos.next()) {
				dados.addPrazos(rsPrazos.getInt("con_codigo"), rsPrazos.getString("con_fantasia"), rsPrazos.getInt("prz_codigo"),
						rsPrazos.getString("prz_descricao"));
			}

			// A separate builder is used because buf is cleared and rebuilt for the split query
			// inside the loop below. The interface query text must not depend on buf.
			StringBuilder str = new StringBuilder(
					"select a.int_codigo, b.int_descricao, a.emi_alternativo, a.emi_arredondarvalor, ");
			// Nullable flags are coalesced to false so that getBoolean sees a definite value.
			str.append(" a.emi_material, a.emi_padrao, a.met_codigo, c.met_descricao, coalesce(a.emi_curva, false) as emi_curva, ");
			str.append("coalesce(a.emi_validarresultado, false) as emi_validarresultado, ");
			str.append("coalesce(a.emi_bloqueado, false) as emi_bloqueado ");
			str.append("from examematinterface a ");
			str.append("left join interface b on a.fil_codigo = b.fil_codigo and a.int_codigo=b.int_codigo ");
			str.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
			str.append(" where a.fil_codigo = ");
			str.append(filial);
			str.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
			str.append(" and a.mco_codigo=");
			str.append(material);
			ResultSet rsInterface = Conexao.executeQuery(st, str.toString());
			if (rsInterface != null) {
				while (rsInterface.next()) {

					// A separate Statement is needed because executing another query on st would
					// close rsInterface while this loop is still reading it. A new one is opened
					// per interface row.
					Statement stDesmembrar = Conexao.getStatement();
					buf.delete(0, buf.length());
					// The split exams for this interface come back in emd_ordem order.
					buf.append("select a.exa_kodigo, a.mco_kodigo, b.exa_descricao, c.emi_alternativo ");
					buf.append("from examematintdesmembrar a ");
					buf.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo ");
					buf.append("left join examematinterface c on a.fil_codigo = c.fil_codigo and a.exa_kodigo = c.exa_codigo and a.mco_kodigo = c.mco_codigo and a.int_codigo = c.int_codigo ");
					buf.append("where a.fil_codigo = ");
					buf.append(filial);
					buf.append(" and a.int_codigo = ");
					buf.append(rsInterface.getString("int_codigo"));
					buf.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
					buf.append(" and a.mco_codigo = ");
					buf.append(material);
					buf.append(" order by a.emd_ordem ");

					ArrayList<InterfaceDesmembrar> interfacesDesmembrar = new ArrayList<InterfaceDesmembrar>();

					ResultSet rsDesmembrar = null;
					try {
						rsDesmembrar = stDesmembrar.executeQuery(buf.toString());
						while (rsDesmembrar.next()) {
							// The material data is looked up in Variaveis.filialPadrao, not in the
							// filial passed to this method.
							DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rsDesmembrar.getInt("mco_kodigo"));
							String codRec = getCodigoRecipiente(rsDesmembrar.getString("exa_kodigo"), rsDesmembrar.getInt("mco_kodigo"));

							interfacesDesmembrar.add(new InterfaceDesmembrar(rsDesmembrar.getString("exa_kodigo"), rsDesmembrar.getString("exa_descricao"), dadosMaterial, rsDesmembrar
									.getString("emi_alternativo"), exame, codRec));
						}
					}

					finally {
						if (rsDesmembrar != null) {
							rsDesmembrar.close();
						}
					}
					stDesmembrar.close();

					// NULL alternative and material codes become empty strings. A NULL rounding
					// value and a NULL method code become -1.
					dados.addInterfaces(rsInterface.getInt("int_codigo"), rsInterface.getString("int_descricao"),
							DBUtil.campoNull(rsInterface.getString("emi_alternativo")) ? "" : rsInterface.getString("emi_alternativo"),
							DBUtil.campoNull(rsInterface.getString("emi_material")) ? "" : rsInterface.getString("emi_material"),
							DBUtil.campoNull(rsInterface.getString("emi_arredondarvalor")) ? -1 : rsInterface.getInt("emi_arredondarvalor"),
							rsInterface.getBoolean("emi_padrao"),
							!DBUtil.campoNull(rsInterface.getString("met_codigo")) ? rsInterface.getInt("met_codigo") : -1,
							rsInterface.getString("met_descricao"), rsInterface.getBoolean("emi_curva"), rsInterface.getBoolean("emi_validarresultado"),
							rsInterface.getBoolean("emi_bloqueado"), interfacesDesmembrar);
				}
			}
			rsInterface.close();

			buf.delete(0, buf.length());
			buf.append(
					"select a.exa_codigo, a.mco_codigo, a.fil_codigo, b.lae_descricao, b.lae_protocolo, a.lae_codigo, a.ele_xmllabexterno, a.ele_padrao, a.ele_diasprazo, a.ele_valorexame, a.met_codigo, c.met_descricao, a.ele_bloqueado ");
			buf.append("from examematcoletalabexterno a ");
			buf.append("left join labexterno b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo ");
			buf.append("left join metodologia c on a.fil_codigo = c.fil_codigo and a.met_codigo = c.met_codigo ");
			buf.append(" where a.fil_codigo = ");
			buf.append(filial);
			buf.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
			buf.append(" and a.mco_codigo=");
			buf.append(material);
			buf.append(" order by a.lae_codigo ");

			ResultSet rsLabExterno = Conexao.executeQuery(st, buf.toString());
			while (rsLabExterno.next()) {

				// The keys come from the current row, so the service looks up split exams for
				// exactly this external lab and this exam/material pair.
				Map<String, String> params = new HashMap<String, String>();
				params.put("fil_codigo", rsLabExterno.getString("fil_codigo"));
				params.put("lae_codigo", rsLabExterno.getString("lae_codigo"));
				params.put("exa_codigo", rsLabExterno.getString("exa_codigo"));
				params.put("mco_codigo", rsLabExterno.getString("mco_codigo"));
				ArrayList interfaceDesmembraLabExterno = (new ExameMatColetaLabExternoService()).obterExameDesmembradoLabExterno(params);

				Protocolo protocolo = Protocolo.getProtocolo(rsLabExterno.getString("lae_protocolo"));
				String xml = rsLabExterno.getString("ele_xmllabexterno");

				// A null or blank XML is replaced with an empty string before it is parsed for the
				// description and the flag.
				if (Funcoes.textoVazio(xml)) {
					xml = "";
				}

				// Only this protocol reads the sample condition flag from the XML. Boolean.valueOf
				// yields false for anything but "true" (any case), including null.
				if (protocolo == Protocolo.HPardini) {
					boolean exigirCondicaoAmostra = Boolean.valueOf(StringUtil.getValor(xml, "condicao-selecionada"));
					dados.addLabExternos(rsLabExterno.getInt("lae_codigo"), rsLabExterno.getString("lae_descricao"),
							FabricaConfigurador.getDescricaoExameSelecionado(protocolo, rsLabExterno.getString("lae_codigo"), xml), xml,
							rsLabExterno.getString("lae_protocolo"), rsLabExterno.getBoolean("ele_padrao"), rsLabExterno.getInt("ele_diasprazo"),
							rsLabExterno.getBigDecimal("ele_valorexame"), rsLabExterno.getInt("met_codigo"), rsLabExterno.getString("met_descricao"),
							rsLabExterno.getBoolean("ele_bloqueado"), exigirCondicaoAmostra, interfaceDesmembraLabExterno);
				} else {
					dados.addLabExternos(rsLabExterno.getInt("lae_codigo"), rsLabExterno.getString("lae_descricao"),
							FabricaConfigurador.getDescricaoExameSelecionado(protocolo, rsLabExterno.getString("lae_codigo"), xml), xml,
							rsLabExterno.getString("lae_protocolo"), rsLabExterno.getBoolean("ele_padrao"), rsLabExterno.getInt("ele_diasprazo"),
							rsLabExterno.getBigDecimal("ele_valorexame"), rsLabExterno.getInt("met_codigo"), rsLabExterno.getString("met_descricao"),
							rsLabExterno.getBoolean("ele_bloqueado"), interfaceDesmembraLabExterno);
				}

			}
			rsLabExterno.close();

			buf.delete(0, buf.length());
			buf.append("select a.con_codigo, b.con_fantasia, a.eco_tipo, a.eco_prazo from examesmatconvenio a ");
			buf.append("left join convenios b on a.fil_codigo=b.fil_codigo and a.con_codigo=b.con_codigo ");
			buf.append("where a.fil_codigo=");
			buf.append(filial);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo=");
			buf.append(material);
			ResultSet rsConvenio = null;
			try {
				rsConvenio = Conexao.executeQuery(st, buf.toString());
				if (rsConvenio != null) {
					while (rsConvenio.next()) {
						dados.addConvenio(rsConvenio.getInt("con_codigo"), rsConvenio.getString("con_fantasia"), rsConvenio.getString("eco_tipo"),
								rsConvenio.getInt("eco_prazo"));
					}
				}
			}

			finally {
				if (rsConvenio != null) {
					rsConvenio.close();
				}
			}

			buf.delete(0, buf.length());
			buf.append("select a.grp_codigo, b.grp_descricao from examematgrupo a ");
			buf.append("left join grupo b on a.fil_codigo = b.fil_codigo and upper(a.grp_codigo)=upper(b.grp_codigo) ");
			buf.append("where a.fil_codigo=");
			// Groups are read from Variaveis.filialPadrao, not from the filial argument, and the
			// group code is joined case-insensitively.
			buf.append(Variaveis.filialPadrao);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo = ").append(material);
			ResultSet rsGrupos = null;
			try {
				rsGrupos = Conexao.executeQuery(st, buf.toString());
				if (rsGrupos != null) {
					while (rsGrupos.next()) {
						dados.addGrupos(rsGrupos.getString("grp_codigo"), rsGrupos.getString("grp_descricao"));
					}
				}
			}

			finally {
				if (rsGrupos != null) {
					rsGrupos.close();
				}
			}

			buf.delete(0, buf.length());
			buf.append("select a.eip_ordem, a.eip_item from examematcoletaitemplanilha a ");
			buf.append("where a.fil_codigo=");
			// The spreadsheet items also come from Variaveis.filialPadrao, not from the filial
			// argument.
			buf.append(Variaveis.filialPadrao);
			buf.append(" and upper(a.exa_codigo)=upper(").append(StringUtil.textoDBEscape(exame)).append(") and a.mco_codigo = ").append(material);
			ResultSet rsItens = Conexao.executeQuery(st, buf.toString());
			if (rsItens != null) {
				while (rsItens.next()) {
					dados.addItensPlanilha(rsItens.getInt("eip_ordem"), rsItens.getString("eip_item"));
				}
			}
			if (rsItens != null) {
				rsItens.close();
			}

			buf.delete(0, buf.length());
			buf.append(
					"select a.lay_codigo, a.ela_idadeini, a.ela_idadefim, a.ela_idadeinitipo, a.ela_idadefimtipo, b.lay_descricao, a.ela_padrao from examelayout a ");
			buf.append("left join layout b on a.fil_codigo = b.fil_codigo and a.lay_codigo=b.lay_codigo ");
			buf.append("where a.fil_codigo=");
			buf.append(filial);
			buf.append(" and a.exa_codigo=").append(StringUtil.textoDBEscape(exame));
			buf.append(" and a.mco_codigo=");
			buf.append(material);
			buf.append(" order by a.lay_codigo ");
			ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());

			// Two extra Statements hold the nested method and uncertainty queries, so that
			// rsLayout (on st) and rsMetodos (on stMetodos) stay open while the inner queries run.
			Statement stMetodos = Conexao.getStatement();
			Statement stIncerteza = Conexao.getStatement();

			if (rsLayout != null) {
				while (rsLayout.next()) {

					// buf is safe to reuse here because every query is fully built and passed as a
					// String before the next clear.
					buf.delete(0, buf.length());
					buf.append(
							"select a.met_codigo, b.met_descricao, a.elm_formato, a.elm_mapa, a.elm_normal, a.elm_exportartexto, a.elm_dadosbrutos ");
					buf.append("from examelayoutmetodo a ");
					buf.append("left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
					buf.append("where a.fil_codigo = ");
					buf.append(filial);
					buf.append(" and a.exa_codigo=").append(StringUtil.textoDBEscape(exame));
					buf.append(" and a.mco_codigo=");
					buf.append(material);
					buf.append(" and a.lay_codigo = ");
					buf.append(rsLayout.getString("lay_codigo"));
					// A layout is identified by its code together with the full age range and the
					// unit types. The method rows must match all five values.
					buf.append(" and a.ela_idadefim = ");
					buf.append(rsLayout.getString("ela_idadefim"));
					buf.append(" and a.ela_idadeini = ");
					buf.append(rsLayout.getString("ela_idadeini"));
					buf.append(" and a.ela_idadefimtipo = '");
					buf.append(rsLayout.getString("ela_idadefimtipo"));
					buf.append("' and a.ela_idadeinitipo = '");
					buf.append(rsLayout.getString("ela_idadeinitipo"));
					buf.append("' order by a.met_codigo ");

					ResultSet rsMetodos = Conexao.executeQuery(stMetodos, buf.toString());

					ArrayList<MetodoModelo> metodos = new ArrayList<MetodoModelo>();
					while (rsMetodos.next()) {

						buf.delete(0, buf.length());
						buf.append("select eli_ordem, eli_descricao, eli_xml ");
						buf.append("from examelayoutmetodoincerteza ");
						buf.append("where fil_codigo = ").append(filial);
						buf.append(" and exa_codigo=").append(StringUtil.textoDBEscape(exame));
						buf.append(" and mco_codigo=").append(material);
						buf.append(" and lay_codigo = ").append(rsLayout.getString("lay_codigo"));
						buf.append(" and ela_idadefim = ").append(rsLayout.getString("ela_idadefim"));
						buf.append(" and ela_idadeini = ").append(rsLayout.getString("ela_idadeini"));
						buf.append(" and ela_idadefimtipo = '").append(rsLayout.getString("ela_idadefimtipo")).append("' ");
						buf.append(" and ela_idadeinitipo = '").append(rsLayout.getString("ela_idadeinitipo")).append("' ");
						// The uncertainty rows are keyed by layout, age range and method, and come
						// back ordered by eli_ordem.
						buf.append(" and met_codigo = '").append(rsMetodos.getString("met_codigo")).append("' ");
						buf.append(" order by eli_ordem ");

						ResultSet rsIncerteza = Conexao.executeQuery(stIncerteza, buf.toString());

						ArrayList<Incerteza> incerteza = new ArrayList<Incerteza>();

						while (rsIncerteza.next()) {
							incerteza.add(new Incerteza(rsIncerteza.getInt("eli_ordem"), rsIncerteza.getString("eli_descricao"),
									rsIncerteza.getString("eli_xml")));
						}

						metodos.add(new MetodoModelo(rsMetodos.getInt("met_codigo"), rsMetodos.getString("met_descricao"), rsMetodos
								.getString("elm_formato"), rsMetodos.getString("elm_mapa"), rsMetodos.getString("elm_normal"), rsMetodos
								.getString("elm_exportartexto"), rsMetodos.getString("elm_dadosbrutos"), incerteza));
					}
					dados.addModelos(rsLayout.getInt("lay_codigo"), rsLayout.getString("lay_descricao"), rsLayout.getInt("ela_idadeini"),
							rsLayout.getString("ela_idadeinitipo"), rsLayout.getInt("ela_idadefim"), rsLayout.getString("ela_idadefimtipo"),
							rsLayout.getBoolean("ela_padrao"), metodos);
					// Each layout's method result is closed before the next layout is read.
					rsMetodos.close();
				}
			}
			if (rsLayout != null) {
				rsLayout.close();
			}

			Conexao.fecharStatement(stMetodos);
			Conexao.fecharStatement(stIncerteza);

			// If loading the fees fails, the error is shown to the user but the model is still
			// returned, only without the fee set.
			try {
				StringBuilder sqlExameMaterialColetaTaxa = new StringBuilder();
				sqlExameMaterialColetaTaxa.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
				// The exam code is upper-cased here and compared against upper(exa_codigo), so the
				// match ignores case.
				sqlExameMaterialColetaTaxa.append(" and upper(exa_codigo) = ").append(StringUtil.textoDBEscape(exame.toUpperCase()));
				sqlExameMaterialColetaTaxa.append(" and mco_codigo = ").append(material);
				
				Set<ExameMaterialColetaTaxaBean> exameMaterialColetaTaxaBean =
						exameMaterialColetaTaxaService.load(sqlExameMaterialColetaTaxa.toString());
				
				dados.setExameMaterialColetaTaxaBeansTemp(exameMaterialColetaTaxaBean);
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), "N\u00e3o foi poss\u00edvel buscar as taxas do material coletado.", e.getStackTrace());
			}

		}
		// This is null when the exam/material pair has no examematcoleta row.
		return dados;
	}

}
