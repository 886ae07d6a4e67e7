package evtevex.laboratorio.util.impressao;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.exame.ExameMaterial;
import evtevex.laboratorio.util.impressao.exame.ListaExameMaterial;
import evtevex.laboratorio.util.impressao.sql.ValorIn;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ImprimirEtiquetasColetaTriagem {
	private static String codigoConvenio;
	private static String codigoDestino;

	public static List<evtevex.laboratorio.util.impressao.Etiqueta> criaEtiqueta(
			// BLOCO DE CONTROLE
			boolean isColetaWeb,
			String filial,
			String requisicao,
			String[] exames,
			int[] materiais,
			boolean reimprimir,
			String situacaoAdicional,
			Statement statement,
			Statement stInserir,
			Statement statementTemporario,
			String usuario,
			int tipoEtiqueta,
			boolean atualizarCodigoApoiado,
			ListaExameMaterial<ExameMaterial> listaExamesHPDirectNaoImprimir,
			java.util.List<ParametroSet> listExames,
			boolean isEnviarEtiquetaComoApoio,
			boolean gravarCodigoTuboRecipiente,
			String codLabExterno,
			boolean isSaoMarcos,
			boolean agruparGuiasInterface,
			String parametroImprimirEtqTriagemSemMaterial,
			boolean parametroImprimirEtqColetaSemMaterial,
			boolean parametroImprimirEtqColetaSelecionadaSemMaterial,
			boolean agruparEtiquetaPorQtde,
			String tipoExportacaoInterface,
			int agruparInterface,
			// DIGITOS
			int digitosTuboFilial,
			int digitosTuboRequisicao,
			int digitosTuboTubo,
			boolean tuboPrimario,
			boolean utilizarCapacidadeTuboPrimario,
			boolean isImpressaoAutomatica) throws SQLException
	{
		String colunaVolume = isEtiquetaColeta(tipoEtiqueta) ? "rco_volume" : "rtr_volume";
		String colunaQtde = isEtiquetaColeta(tipoEtiqueta) ? "rco_qtde" : "rtr_qtde";

		String multiguiaPrincipal = requisicao;
		Integer[] multiguia = null;
		StringBuilder multiguias = new StringBuilder("");

		boolean agruparMultiguia = agruparGuiasInterface;
		if (exames != null && materiais != null && !agruparMultiguia && exames.length > 0 && materiais.length > 0) {
			ValorIn exa = ValorIn.criar(exames);
			ValorIn mat = ValorIn.criar(materiais);
			agruparMultiguia = DBUtil.requisicaoAgrupaMultiguiasLabExterno(statement, filial, requisicao, exa.toString(), mat.toString(), codLabExterno);
		}
		
		if (agruparMultiguia) {
			multiguia = RecepcaoUtil.verificaMultiGuias(statement, filial, requisicao, true, false);
			
			for (Integer i : multiguia) {
				if (i < Integer.parseInt(multiguiaPrincipal)) {
					multiguiaPrincipal = String.valueOf(i);
				}
				
				if (multiguias.length() > 0) {
					multiguias.append(", ");
				}
				
				multiguias.append(String.valueOf(i));
			}
		}

		String codigoTodosExames = buscaTodosExamesRequisicao((multiguias.length() > 0 ? multiguias.toString() : requisicao), filial, statement);

		StringBuilder buf = getSQL(filial, requisicao, exames, materiais, reimprimir, situacaoAdicional, statement,
				tipoEtiqueta, listaExamesHPDirectNaoImprimir, agruparMultiguia, multiguiaPrincipal, multiguias,
				parametroImprimirEtqTriagemSemMaterial, parametroImprimirEtqColetaSemMaterial,
				parametroImprimirEtqColetaSelecionadaSemMaterial, agruparEtiquetaPorQtde, isImpressaoAutomatica);

		ArrayList<Etiqueta> lista = new ArrayList<>();

		HashMap<String, Boolean> possuiLabExternoDaFilial = new HashMap<>();

		ResultSet rsColeta = null;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {

			rsColeta = statement.executeQuery(buf.toString());
			while (rsColeta.next()) {
				boolean checkIntegrarLabExterno 	= rsColeta.getBoolean("fil_integrar");
				String labExternoFilial 			= rsColeta.getString("codigoLabExternoFilial");
				
				String exame 			= rsColeta.getString("exa_codigo");
				
				String labExternoExame 	= rsColeta.getString("codigoLabExternoExame");

				if (checkIntegrarLabExterno
						&& !Funcoes.textoVazio(labExternoFilial)
						&& !Funcoes.textoVazio(labExternoExame)
						&& labExternoExame.equals(labExternoFilial)) {
					possuiLabExternoDaFilial.put(exame, true);
				}
			}

			rsColeta.beforeFirst();
			while (rsColeta.next()) {
				codigoConvenio = rsColeta.getString("con_codigo");
				codigoDestino = rsColeta.getString("des_codigo");

				String codigoAdicionalTuboLabExterno = getCodigoAdicionalTuboLabExterno(rsColeta.getString("lae_configuracao"));

				boolean enviarEtiquetaComoApoio = isEnviarEtiquetaComoApoio ? isEnviarEtiquetaComoApoio : getEnviarEtiquetaLabExterno(rsColeta.getString("lae_configuracao"));

				LinkedHashMap<Integer,String> tubosParaImprimir = new LinkedHashMap<>();
				tubosParaImprimir.put(rsColeta.getInt("rec_codigo"), rsColeta.getString("rec_descricao"));

				boolean checkIntegrarLabExterno 	= rsColeta.getBoolean("fil_integrar");
				String labExternoFilial 			= rsColeta.getString("codigoLabExternoFilial");

				String codigoExame = rsColeta.getString("exa_codigo");

				String mcoCodigo = rsColeta.getString("mco_codigo");

				String labExternoExame 	= rsColeta.getString("codigoLabExternoExame");

				boolean exameRecoletaSolicitada = exameRecoletaSolicitada((multiguias.length() > 0 ? multiguias.toString() : requisicao), filial, mcoCodigo, codigoExame, statementTemporario);

				if (    checkIntegrarLabExterno
						&& !Funcoes.textoVazio(labExternoFilial)
						&& !Funcoes.textoVazio(labExternoExame)
						&& possuiLabExternoDaFilial != null
						&& possuiLabExternoDaFilial.containsKey(codigoExame)
						&& possuiLabExternoDaFilial.get(codigoExame)
						&& !labExternoExame.equals(labExternoFilial)
						) {
					/*
						Se o exame possui registro com o laboratório externo da filial, os registros
						com outro laboratório externo são ignorados.
					 */
					continue;
				}

				int tuboPrincipal = rsColeta.getInt("rec_codigo");

				ValorIn codExame = ValorIn.criar(new String[] {codigoExame});
				agruparMultiguia = isAgruparMultiguia(filial, rsColeta.getString("req_codigo"), codExame.toString(), mcoCodigo, labExternoExame, agruparGuiasInterface, statementTemporario);
				boolean curva = false;

				//checa impressao de curva
				if (rsColeta.getBoolean("temInterface")) {
					buf.setLength(0);

					buf.append("select emi_curva, int_codigo from examematinterface ");
					buf.append("where fil_codigo = ").append(filial);
					buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rsColeta.getString("exa_codigo"))).append("' ");
					buf.append(" and mco_codigo = ").append(rsColeta.getString("mco_codigo"));

					if (tipoExportacaoInterface.equals("P")) {
						buf.append(" and emi_padrao = true ");
					}

					ResultSet rsCurva = stInserir.executeQuery(buf.toString());

					ArrayList<Integer> interfacesParaCurvaTemp = new ArrayList<>();
					while (rsCurva.next()) {
						if (rsCurva.getBoolean("emi_curva")) {

							interfacesParaCurvaTemp.add(rsCurva.getInt("int_codigo"));

							curva = true;
						}
					}

					if (!interfacesParaCurvaTemp.isEmpty()) {
						tubosParaImprimir.clear();
					}

					for (Integer int_codigo : interfacesParaCurvaTemp) {
						buf.delete(0, buf.length());

						buf.append("select exa_kodigo, mco_kodigo from examematintdesmembrar ");
						buf.append("where fil_codigo = ").append(filial);
						buf.append(" and exa_codigo = '").append(StringUtil.textoDB(rsColeta.getString("exa_codigo"))).append("' ");
						buf.append(" and mco_codigo = ").append(rsColeta.getString("mco_codigo"));
						buf.append(" and int_codigo = ").append(int_codigo);
						buf.append(" order by emd_ordem ");

						rsCurva = stInserir.executeQuery(buf.toString());

						while (rsCurva.next()) {

							buf.setLength(0);
							buf.append("select a.rec_codigo, c.rec_descricao ");
							buf.append("from ");

							if (isEtiquetaColeta(tipoEtiqueta)) {
								buf.append("recipcoleta a ");
								buf.append("join recipientes c on c.fil_codigo = a.fil_codigo and c.rec_codigo = a.rec_codigo ");
								buf.append("where a.fil_codigo = ").append(filial);
								buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(rsCurva.getString("exa_kodigo"))).append("'");
								buf.append(" and a.mco_codigo = ").append(rsCurva.getString("mco_kodigo"));

								if (agruparInterface == 0) {
									buf.append(" and a.rco_interface = true ");
								}
							} else {
								buf.append("reciptriagem a ");
								buf.append("join recipientes c on c.fil_codigo = a.fil_codigo and c.rec_codigo = a.rec_codigo ");
								buf.append("where a.fil_codigo = ").append(filial);
								buf.append(" and a.exa_codigo = '").append(StringUtil.textoDB(rsCurva.getString("exa_kodigo"))).append("'");
								buf.append(" and a.mco_codigo = ").append(rsCurva.getString("mco_kodigo"));

								if (agruparInterface == 1) {
									buf.append(" and a.rtr_interface = true ");
								}
							}

							buf.append(" order by a.rec_codigo ");

							ResultSet rsTubos = statementTemporario.executeQuery(buf.toString());
							while (rsTubos.next()) {
								if (!tubosParaImprimir.containsKey(rsTubos.getInt("rec_codigo"))) {
									tubosParaImprimir.put(rsTubos.getInt("rec_codigo"), rsTubos.getString("rec_descricao"));
								}
							}
						}
					}
				}

				for (int tuboParaImprimir : tubosParaImprimir.keySet()) {
					String descricaoTubo = tubosParaImprimir.get(tuboParaImprimir);

					int qtde =  DBUtil.campoNull(rsColeta.getString(colunaQtde))
							? 1 : rsColeta.getInt(colunaQtde);

					int pos = -1;

					for (int i = 0; i < qtde; i++) {
						String codigoRequisicaoMultiguia = agruparMultiguia ? multiguiaPrincipal : rsColeta.getString("req_codigo");

						if (isSaoMarcos) {
							String codigoReq = Funcoes.preencheZero(filial, digitosTuboFilial) + Funcoes.preencheZero(codigoRequisicaoMultiguia, digitosTuboRequisicao);
							pos = localizarSaoMarcos(0, codigoReq, lista, tipoEtiqueta, digitosTuboTubo);
							
						} else {
							pos = localizar(i, rsColeta.getInt("set_codigo"), String.valueOf(tuboParaImprimir), lista, tipoEtiqueta, rsColeta.getInt("mco_codigo"), tuboPrimario);
						}
	
						//sem agrupamento por quantidade, as etiquetas excedentes são criadas separadas
						if(!agruparEtiquetaPorQtde && isQtdeEtiquetaMaiorQUeUM(qtde,i)) pos = -1;
	
						//atualiza data e hora da etiqueta
						StringBuilder bui = new StringBuilder();
						String codigoTubo = Funcoes.preencheZero(filial, digitosTuboFilial) + Funcoes.preencheZero((agruparMultiguia ? multiguiaPrincipal : rsColeta.getString("req_codigo")), digitosTuboRequisicao) + Funcoes.preencheZero((DBUtil.campoNull(String.valueOf(tuboParaImprimir)) ? "0" : String.valueOf(tuboParaImprimir)), digitosTuboTubo);
	
						String codigoSemTudo = Funcoes.preencheZero(filial, digitosTuboFilial) + Funcoes.preencheZero((agruparMultiguia ? multiguiaPrincipal : rsColeta.getString("req_codigo")), digitosTuboRequisicao);
	
						String codigoComAdicionalLabExterno = "";
	
						if (enviarEtiquetaComoApoio) {
							codigoComAdicionalLabExterno = codigoTubo;
	
							if (!Funcoes.textoVazio(codigoAdicionalTuboLabExterno)) {
								codigoComAdicionalLabExterno =
										Funcoes.preencheZero(codigoAdicionalTuboLabExterno, digitosTuboFilial)
												+ Funcoes.preencheZero((codigoRequisicaoMultiguia == null ? rsColeta.getString("req_codigo") : codigoRequisicaoMultiguia), digitosTuboRequisicao)
												+ Funcoes.preencheZero((DBUtil.campoNull(String.valueOf(tuboParaImprimir)) ? "0" : String.valueOf(tuboParaImprimir)), digitosTuboTubo)
								;
							}
	
						}
	
						if (tuboParaImprimir == tuboPrincipal || curva) {
							bui.delete(0, bui.length());
							if (tipoEtiqueta != 2 && tipoEtiqueta != 4) {
								bui.append("update examerequisicao set exr_dataetqcoleta = current_timestamp, usr_codetqcoleta = '");
							} else {
								bui.append("update examerequisicao set exr_dataetqtriagem = current_timestamp, usr_codetqtriagem = '");
							}
	
							bui.append(StringUtil.textoDB(usuario));
							bui.append("' ");
	
							if (atualizarCodigoApoiado && DBUtil.campoExiste(
									stInserir,
									"examerequisicao",
									"exr_codigoapoiado"
							)) {
								if (Funcoes.textoVazio(codigoComAdicionalLabExterno)) {
									bui.append(", exr_codigoapoiado = null ");
								} else {
									String etiquetaPrincipal = codigoComAdicionalLabExterno;
	
									if (curva) {
										etiquetaPrincipal = etiquetaPrincipal.substring(0, etiquetaPrincipal.length() - digitosTuboTubo);
										etiquetaPrincipal = etiquetaPrincipal + Funcoes.preencheZero(tuboPrincipal, digitosTuboTubo);
									}
	
									bui.append(", exr_codigoapoiado = '").append(StringUtil.textoDB(etiquetaPrincipal)).append("' ");
								}
	
							}
	
							bui.append(" where fil_codigo = ").append(filial);
							bui.append(" and exa_codigo = '");
							bui.append(StringUtil.textoDB(rsColeta.getString("exa_codigo")));
							bui.append("' and mco_codigo =  ");
							bui.append(rsColeta.getString("mco_codigo"));
							bui.append(" and req_codigo = ");
							bui.append(rsColeta.getString("req_codigo"));
	
							if (isColetaWeb) {
								stInserir.executeUpdate(bui.toString());
							} else {
								Conexao.executeUpdate(filial, stInserir, bui.toString());
							}
	
							//gravar histórico de impressão:
							gravarHistoricoImpressao(statementTemporario, filial, rsColeta.getString("req_codigo"), rsColeta.getString("exa_codigo"), rsColeta.getString("mco_codigo"), (isEtiquetaColeta(tipoEtiqueta) ? "C" : "T"), usuario);
						}
						
						bui = new StringBuilder("select count(req_codigo) as contagem from examerequisicaorecipiente ");
						bui.append("where fil_codigo = ");
						bui.append(filial);
						bui.append(" and exa_codigo = '");
						bui.append(StringUtil.textoDB(rsColeta.getString("exa_codigo")));
						bui.append("' and mco_codigo =  ");
						bui.append(rsColeta.getString("mco_codigo"));
						bui.append(" and req_codigo = ");
						bui.append(rsColeta.getString("req_codigo"));
						bui.append(" and rec_codigo = ");
						bui.append(rsColeta.getString("rec_codigo"));
						bui.append(" and rec_kodigo = ");
						bui.append(String.valueOf(tuboParaImprimir));
	
						ResultSet result = null;
	
						try {
							result = stInserir.executeQuery(bui.toString());
	
							if (result.next()) {
								//usa o código apoiado informado para o exame/material, se houver
	
								if(listExames != null){
									for (ParametroSet exame : listExames){
										if (exame.getString("codigoExame").equalsIgnoreCase(rsColeta.getString("exa_codigo"))
												&& exame.getInt("codigoMaterial") == rsColeta.getInt("mco_codigo")) {
	
											if (!Funcoes.textoVazio(exame.getString("codigoApoiado"))) {
												codigoComAdicionalLabExterno = exame.getString("codigoApoiado");
	
												if (isEnviarEtiquetaComoApoio) {
													codigoComAdicionalLabExterno = codigoComAdicionalLabExterno.substring(0, codigoComAdicionalLabExterno.length() - digitosTuboTubo);
													codigoComAdicionalLabExterno = codigoComAdicionalLabExterno + Funcoes.preencheZero(tuboParaImprimir, digitosTuboTubo);
												}
	
												break;
											}
										}
									}
								}
	
								if (result.getInt("contagem") <= 0) {
									bui.delete(0, bui.length());
									bui.append("insert into examerequisicaorecipiente(fil_codigo, exa_codigo,");
									bui.append("mco_codigo, req_codigo, rec_codigo, ere_tipo, rec_kodigo, ere_codigoapoiado) values (");
									bui.append(filial);
									bui.append(", '");
									bui.append(StringUtil.textoDB(rsColeta.getString("exa_codigo")));
									bui.append("', ");
									bui.append(rsColeta.getString("mco_codigo"));
									bui.append(", ");
									bui.append(rsColeta.getString("req_codigo"));
									bui.append(", ");
									bui.append(rsColeta.getString("rec_codigo"));
									bui.append(", '").append((isEtiquetaColeta(tipoEtiqueta) ? "C" : "T")).append("'");
									bui.append(", ");
										bui.append(String.valueOf(tuboParaImprimir));
		
									if (gravarCodigoTuboRecipiente) {
										bui.append(", '").append(StringUtil.textoDB(!Funcoes.textoVazio(codigoComAdicionalLabExterno)
																? codigoComAdicionalLabExterno
																: codigoTubo
										)).append("' ");
									} else {
										bui.append(", null ");
									}
	
									bui.append(")");
									if (isColetaWeb) {
										stInserir.execute(bui.toString());
									} else {
										Conexao.execute(filial, stInserir, bui.toString());
									}
	
								} else {
									bui = new StringBuilder("update examerequisicaorecipiente set ere_codigoapoiado = '");
									bui.append(StringUtil.textoDB(!Funcoes.textoVazio(codigoComAdicionalLabExterno) ? codigoComAdicionalLabExterno : codigoTubo));
									bui.append("' ");
									bui.append("where fil_codigo = ");
									bui.append(filial);
									bui.append(" and exa_codigo = '");
									bui.append(StringUtil.textoDB(rsColeta.getString("exa_codigo")));
									bui.append("' and mco_codigo =  ");
									bui.append(rsColeta.getString("mco_codigo"));
									bui.append(" and req_codigo = ");
									bui.append(rsColeta.getString("req_codigo"));
									bui.append(" and rec_codigo = ");
									bui.append(rsColeta.getString("rec_codigo"));
									bui.append(" and rec_kodigo = ");
									bui.append(String.valueOf(tuboParaImprimir));
	
									if (isColetaWeb) {
										stInserir.execute(bui.toString());
									} else {
										Conexao.execute(filial, stInserir, bui.toString());
									}
								}
							}
	
							if (pos > -1) {
								if (multiguia != null && multiguia.length > 1 && lista != null) {
									boolean jaAdicionou = false;
									for (int j = 0; j < lista.size(); j++) {
										if (lista.get(j).codigosExames.contains(rsColeta.getString("exa_codigo"))
												&& lista.get(j).codigoTubo.equals(codigoTubo)
										) {
											jaAdicionou = true;
											break;
										}
									}
	
									if (jaAdicionou) {
										continue;
									}
								}
	
								try {
									adicionaTubo(lista, tipoEtiqueta,
											pos,
											String.valueOf(tuboParaImprimir),
											rsColeta.getString("exa_codigo"),
											rsColeta.getInt("mco_codigo"),
											rsColeta.getString("mco_descricao"),
											rsColeta.getString("mco_abreviatura"),
											qtde,
											rsColeta.getDouble(colunaVolume),
											rsColeta.getDouble("rec_capacidade"),
	
											codigoTubo,
											rsColeta.getString("pac_nome"),
											rsColeta.getString("pac_nomesocial"),
										    rsColeta.getDate("pac_datanasc"),
											rsColeta.getInt("fil_codigo"),
											rsColeta.getString("fil_descricao"),
											rsColeta.getString("unm_codigo"),
	
											rsColeta.getInt("set_codigo"),
										    rsColeta.getString("set_descricao"),
										    rsColeta.getString("set_sigla"),
	
											rsColeta.getTimestamp("exr_datamaterial"),
											descricaoTubo,
											rsColeta.getString("col_codigo"),
											rsColeta.getString("col_descricao"),
	
											rsColeta.getInt("con_codigo"),
											rsColeta.getString("con_razao"),
											rsColeta.getString("con_fantasia"),
											rsColeta.getTimestamp("dataHoraAtual"),
	
											rsColeta.getDouble("req_peso"),
											rsColeta.getDouble("req_altura"),
											rsColeta.getString("req_idade") + " "
													+ Tipos.tipoIdade(rsColeta.getString("req_anomes")),
											rsColeta.getString("tempoJejum"),
	
											rsColeta.getString("exr_volumediurese"),
											rsColeta.getString("exr_tempodiurese"),
											rsColeta.getBoolean("req_gestante"),
											rsColeta.getString("exr_descricaomaterial"),
	
											rsColeta.getBoolean("req_urgente"),
											rsColeta.getTimestamp("exr_datatriagem"),
	
											rsColeta.getString("pac_razaosocial"),
											rsColeta.getString("pac_cnpj"),
											rsColeta.getString("pac_proprietario"),
											rsColeta.getString("pac_sif"),
											rsColeta.getString("req_descricaoproduto"),
											rsColeta.getString("req_datafabricacao"),
											rsColeta.getString("req_numeroregistroproduto"),
											rsColeta.getString("req_temperaturacoletaproduto"),
											rsColeta.getString("req_numeroloteproduto"),
											rsColeta.getString("req_datavalidade"),
											rsColeta.getString("req_marcaproduto"),
											rsColeta.getString("req_lacreproduto"),
											rsColeta.getString("req_lacreprodutocontra"),
											rsColeta.getString("req_lacreprodutocontraempresa"),
											rsColeta.getString("req_doctoreferenciaproduto"),
											rsColeta.getString("req_temperaturarecebimento"),
											rsColeta.getString("req_tiporecebimentoproduto"),
											rsColeta.getInt("req_qtdeamostraproduto"),
											rsColeta.getDouble("req_qtdeunidadeproduto"),
											rsColeta.getString("unm_codigorequisicao"),
											rsColeta.getString("emb_descricao"),
											rsColeta.getDate("req_dataentregaprev"),
											rsColeta.getDate("req_datarecebimentoproduto"),
											rsColeta.getString("req_localcoletaproduto"),
											rsColeta.getTime("req_horarecebimentoproduto"),
											rsColeta.getString("multiguiaprincipal"),
											rsColeta.getString("multiguias"),
											rsColeta.getString("req_matricula"),
											rsColeta.getDouble("rec_volumeminimo"),
											rsColeta.getString("des_codigo"),
											rsColeta.getString("des_descricao"),
											rsColeta.getString("emc_instrcoleta"),
											rsColeta.getString("req_areaproduto"),
											rsColeta.getString("req_obs"),
	
											rsColeta.getString("codigoAlaHospital"),
											rsColeta.getString("descricaoAlaHospital"),
											rsColeta.getString("quartoHospital"),
											rsColeta.getString("leitoHospital"),
	
											rsColeta.getInt("codigoLabExternoPadrao"),
											rsColeta.getString("descricaoLabExternoPadrao"),
	
											codigoAdicionalTuboLabExterno,
											codigoComAdicionalLabExterno,
											
											rsColeta.getBoolean("emc_preparoespecial"),
											rsColeta.getString("pac_codigo"),
											rsColeta.getInt("req_idade"),
											rsColeta.getString("req_anomes"),
											Variaveis.nomeEstacao,
											rsColeta.getString("responsavelPacienteRequisicao"),
											rsColeta.getString("cpfResponsavelPacienteRequisicao"),
											rsColeta.getBoolean("incapacitadoPacienteRequisicao"),
	
											rsColeta.getString("responsavelPaciente"), 
											rsColeta.getString("cpfResponsavelPaciente"), 
											rsColeta.getBoolean("incapacitadoPaciente"),
											
											rsColeta.getString("dadosClinicosRequisicao"),
	
											rsColeta.getString("guiaRequisicao"),
											rsColeta.getString("codigoUsuarioAbertura"),
											rsColeta.getString("nomeUsuarioAbertura"),
	
											isSaoMarcos,
	
											rsColeta.getString("conservacaoExame"),
											rsColeta.getString("diasConservacaoExame"),
											rsColeta.getString("temperaturaInicialConservacaoExame"),
											rsColeta.getString("temperaturaFinalConservacaoExame"),
	
											rsColeta.getString("periodoGestacionalRequisicao"),

											rsColeta.getString("cpfPaciente"),
											rsColeta.getString("req_perguntas"),
											rsColeta.getString("req_sanitariasproduto"),

											rsColeta.getString("senhaWebPaciente"),
											rsColeta.getString("senhaWebRequisicao"),

											codigoSemTudo,
											tuboPrimario,
											utilizarCapacidadeTuboPrimario,
	
											codigoTodosExames.trim(),
											sdf.parse(rsColeta.getString("req_data")+" "+ rsColeta.getString("req_hora")),
											exameRecoletaSolicitada,
											rsColeta.getString("pac_mae")
									);
								}catch(SQLException | ParseException e) {
									e.printStackTrace();
								}
	
							} else {
								Etiqueta etq = null;
								try {
									etq = new Etiqueta(String.valueOf(tuboParaImprimir),
											Funcoes. preencheVazio(rsColeta.getString("exa_codigo"), 6, 2),
											rsColeta.getInt("mco_codigo"),
											rsColeta.getString("mco_descricao"),
											rsColeta.getString("mco_abreviatura"),
											qtde,
											rsColeta.getDouble(colunaVolume),
											rsColeta.getDouble("rec_capacidade"),
	
											codigoTubo,
											rsColeta.getString("pac_nome"),
											rsColeta.getString("pac_nomesocial"),
											rsColeta.getDate("pac_datanasc"),
											rsColeta.getInt("fil_codigo"),
											rsColeta.getString("fil_descricao"),
											rsColeta.getString("unm_codigo"),
	
											rsColeta.getInt("set_codigo"),
											rsColeta.getString("set_descricao"),
											rsColeta.getString("set_sigla"),
	
											rsColeta.getTimestamp("exr_datamaterial"),
											descricaoTubo,
											rsColeta.getString("col_codigo"),
											rsColeta.getString("col_descricao"),
	
											rsColeta.getInt("con_codigo"),
											rsColeta.getString("con_razao"),
											rsColeta.getString("con_fantasia"),
											rsColeta.getTimestamp("dataHoraAtual"),
	
											rsColeta.getDouble("req_peso"),
											rsColeta.getDouble("req_altura"),
											rsColeta.getString("req_idade") + " "
													+ Tipos.tipoIdade(rsColeta.getString("req_anomes")),
											rsColeta.getString("tempoJejum"),
	
											rsColeta.getString("exr_volumediurese"),
											rsColeta.getString("exr_tempodiurese"),
											rsColeta.getBoolean("req_gestante"),
											rsColeta.getString("exr_descricaomaterial"),
	
											rsColeta.getBoolean("req_urgente"),
											rsColeta.getTimestamp("exr_datatriagem"),
	
											rsColeta.getString("pac_razaosocial"),
											rsColeta.getString("pac_cnpj"),
											rsColeta.getString("pac_proprietario"),
											rsColeta.getString("pac_sif"),
											rsColeta.getString("req_descricaoproduto"),
											rsColeta.getString("req_datafabricacao"),
											rsColeta.getString("req_numeroregistroproduto"),
											rsColeta.getString("req_temperaturacoletaproduto"),
											rsColeta.getString("req_numeroloteproduto"),
											rsColeta.getString("req_datavalidade"),
											rsColeta.getString("req_marcaproduto"),
											rsColeta.getString("req_lacreproduto"),
											rsColeta.getString("req_lacreprodutocontra"),
											rsColeta.getString("req_lacreprodutocontraempresa"),
											rsColeta.getString("req_doctoreferenciaproduto"),
											rsColeta.getString("req_temperaturarecebimento"),
											rsColeta.getString("req_tiporecebimentoproduto"),
											rsColeta.getInt("req_qtdeamostraproduto"),
											rsColeta.getDouble("req_qtdeunidadeproduto"),
											rsColeta.getString("unm_codigorequisicao"),
											rsColeta.getString("emb_descricao"),
											rsColeta.getDate("req_dataentregaprev"),
											rsColeta.getDate("req_datarecebimentoproduto"),
											rsColeta.getTime("req_horarecebimentoproduto"),
											rsColeta.getString("req_localcoletaproduto"),
											rsColeta.getString("multiguiaprincipal"),
											rsColeta.getString("multiguias"),
											rsColeta.getString("req_matricula"),
											rsColeta.getDouble("rec_volumeminimo"),
											lista.size() + 1,
											rsColeta.getString("des_codigo"),
											rsColeta.getString("des_descricao"),
											rsColeta.getString("emc_instrcoleta"),
											rsColeta.getString("req_areaproduto"),
											rsColeta.getString("req_obs"),
	
											rsColeta.getString("codigoAlaHospital"),
											rsColeta.getString("descricaoAlaHospital"),
											rsColeta.getString("quartoHospital"),
											rsColeta.getString("leitoHospital"),
	
											rsColeta.getInt("codigoLabExternoPadrao"),
											rsColeta.getString("descricaoLabExternoPadrao"),
	
											codigoAdicionalTuboLabExterno,
											codigoComAdicionalLabExterno,
	
											rsColeta.getBoolean("emc_preparoespecial"),
											rsColeta.getString("pac_codigo"),
											rsColeta.getInt("req_idade"),
											rsColeta.getString("req_anomes"),
											Variaveis.nomeEstacao,
											rsColeta.getString("responsavelPacienteRequisicao"),
											rsColeta.getString("cpfResponsavelPacienteRequisicao"),
											rsColeta.getBoolean("incapacitadoPacienteRequisicao"),
	
											rsColeta.getString("responsavelPaciente"), 
											rsColeta.getString("cpfResponsavelPaciente"), 
											rsColeta.getBoolean("incapacitadoPaciente"),
	
											rsColeta.getString("dadosClinicosRequisicao"),
	
											rsColeta.getString("guiaRequisicao"),
	
											rsColeta.getString("codigoUsuarioAbertura"),
	
											rsColeta.getString("nomeUsuarioAbertura"),
	
											rsColeta.getString("periodoGestacionalRequisicao"),
												
											rsColeta.getString("cpfPaciente"),
											rsColeta.getString("req_perguntas"),
											rsColeta.getString("req_sanitariasproduto"),
	
											rsColeta.getString("senhaWebPaciente"),
											rsColeta.getString("senhaWebRequisicao"),
	
											codigoSemTudo,
											codigoTodosExames.trim(),
											sdf.parse(rsColeta.getDate("req_data")+" "+ rsColeta.getString("req_hora")),
											exameRecoletaSolicitada,
											rsColeta.getString("pac_mae")
									);
								}catch(SQLException | ParseException e) {
									e.printStackTrace();
								}
	
								etq.setConservacaoExame(rsColeta.getString("conservacaoExame"));
								etq.setDiasConservacaoExame(rsColeta.getString("diasConservacaoExame"));
								etq.setTemperaturaInicialConservacaoExame(rsColeta.getString("temperaturaInicialConservacaoExame"));
								etq.setTemperaturaFinalConservacaoExame(rsColeta.getString("temperaturaFinalConservacaoExame"));
	
								etq.exameParaRecoleta.add(new ExameAdicionado(rsColeta.getString("exa_codigo"), rsColeta.getInt("mco_codigo")));
	
	
								lista.add(etq);
							}
	
						} finally {
							if (result != null) {
								result.close();
							}
						}
	
					}
				}
			}

		} finally {
			if (rsColeta != null) {
				rsColeta.close();
			}
		}

		return lista;
	}

}
