package evtevex.apoio.servidorws.remover;

import evtevex.apoio.servidorws.Conexao;
import evtevex.apoio.servidorws.IServidorWS;
import evtevex.apoio.util.Util;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServidorWS implements IServidorWS{
	private Conexao conexao = null;
	private Logger logger;
	private RequisicaoService requisicaoService = new RequisicaoService();
	
	private String criarLoteVersao1_0(String chave, String[] parametros){
		String filial = pegaFilialChave(chave);
		String convenio = pegaConvenioChave(chave);
		boolean semEtiquetas = false;
		
		String codigoLote = "";
		String dataLote = "";
			
		//Parametros do lote
		String requisicoes[] = new String[0];
		
		String destino = "";
		String coleta = "";
			
		//XML de retorno
		XMLStringBuilder xml = new XMLStringBuilder();
		//Resultsets
		ResultSet rs = null;
	
		//Separar os parametros
		for(String s : parametros){
			if(StringUtil.getValor(s, "nome").equalsIgnoreCase("lote") ){ 
				codigoLote = StringUtil.getValor(s, "valor");
			}else if(StringUtil.getValor(s, "nome").equalsIgnoreCase("data")){
				dataLote = StringUtil.getValor(s, "valor");
			}else if(StringUtil.getValor(s, "nome").equalsIgnoreCase("requisicoes")){
				requisicoes = StringUtil.getValores(StringUtil.getValor(s, "valor"), "requisicao", true);
			}
		}	
		
		
		if(requisicoes.length == 0){
			logger.log(Level.INFO, "Erro ao receber lote do convenio " + convenio + " na filial " + filial + " - Nenhuma requisicao localizada");
			return "<erro> Erro ao receber lote do convênio</erro>";
		}
		
		String hora = Funcoes.formataData("HH:mm:ss", new Date());
		
		logger.log(Level.INFO, "Recebendo " + requisicoes.length + " requisicoes do convenio " + convenio + " na filial " + filial + " no lote " + codigoLote);
		
		//vai comecar a gerar requisicao
		Statement st = conexao.getStatement();
		
		try {	
			//pegar dados do convenio
			StringBuilder buf = new StringBuilder();
							
			buf.append("select con_apoiosemetiqueta, des_codigo, col_codigo from convenios where fil_codigo = ");
			buf.append(filial);
			
			buf.append(" and con_codigo = ");
			buf.append(convenio);
			rs = conexao.executeQuery(st, buf.toString());
					
			if(rs.next()){
				semEtiquetas = rs.getBoolean("con_apoiosemetiqueta");
				destino = rs.getString("des_codigo");
				coleta = rs.getString("col_codigo");
			}
					
			boolean criarLote = true;
					
			if(Funcoes.textoVazio(codigoLote)){
				//codigo do lote veio vazio, SEMPRE cria um novo lote
				criarLote = true;
			}else{
				buf.delete(0, buf.length());
						
				buf.append("select lot_codigo from loteapoio where fil_codigo = ");
				buf.append(filial);
				buf.append(" and con_codigo = ");
				buf.append(convenio);
				buf.append(" and lot_codigo = ");
				buf.append(numeroDB(codigoLote));
						
				rs = conexao.executeQuery(st, buf.toString());
				
				if(rs.next()){
					//Lote ja existe, nao precisa criar
					criarLote = false;
				}else{
					criarLote = true;
				}
			}
					
			if(criarLote){
				buf.delete(0, buf.length());
						
				buf.append("insert into loteapoio(fil_codigo, con_codigo, lot_codigo, lot_datahora) values (");
				buf.append(filial);
				buf.append(", ");
				buf.append(convenio);
				buf.append(", ");
				buf.append(numeroDB(codigoLote));
				buf.append(", '");
				buf.append(StringUtil.textoDB(dataLote) + " " + hora);
				buf.append("')");
						
				logger.log(Level.INFO, buf.toString());
						
				conexao.execute(filial, st, buf.toString());
						
				logger.log(Level.INFO, "Lote criado com sucesso");
			}
					
			xml.abrir("parametros");
		
			xml.abrir("parametro");
			
			xml.escrever("nome", "sucesso");
			xml.escrever("tipo", "boolean");
			xml.escrever("valor", "true");
			
			xml.fechar("parametro");
					
			xml.abrir("parametro");
			
			xml.escrever("nome", "requisicoes");
			xml.escrever("tipo", "lista");
			
					
			xml.abrir("valor");	
					
			StringBuilder bui = new StringBuilder();
			//prever data de entrega
			Calendar c = Calendar.getInstance();
					
			for(String r : requisicoes){
				String codigoRequisicao = DBUtil.getSequencia(st, "requisicao", filial);
						
						
				String dataRequisicao = StringUtil.getValor(r, "data");
				String codigoRequisicaoApoio = StringUtil.getValor(r, "codigo");
				String[] exames = StringUtil.getValores(StringUtil.getValor(r, "exames"), "examerequisicao", true);
				
				//Data maxima de previsao de entrega
				Date dataMaxPrevisao = c.getTime();
				double totalRequisicao = 0;
				
				int cont = 0;
						
				ArrayList<String> insertExames = new ArrayList<String>();
						
				//loop nos exames
				for(String exame : exames){
					Statement st1 = conexao.getStatement();
					Statement st2 = conexao.getStatement();
					Statement st3 = conexao.getStatement();
					String codigoExame = StringUtil.getValor(exame, "codigo");
					String codigoMaterial = StringUtil.getValor(exame, "material");
							
					//Recuperar dados do exame
					DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(filial, Integer.parseInt(convenio), st1);
					
					if(dadosConvenio == null){
						return "<erro>Não foi possível recuperar dados do convênio " + convenio + " </erro>";
					}
					
					DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(filial, Integer.parseInt(codigoMaterial), st1);
					
					if(dadosMaterial == null){
						return "<erro>Não foi possível recuperar dados do material " + codigoMaterial + " </erro>";
					}
					
					DadosExames dadosExame = ExameUtil.getDadosExame(filial, codigoExame, dadosMaterial, st1);
					
					if(dadosExame == null){
						return "<erro>Não foi possível recuperar dados do exame " + codigoExame + " com o material " + codigoMaterial + " </erro>";
					}
			
					ExameUtil.calculaPrecoExame(filial, dadosExame, dadosMaterial, dadosConvenio, false, false, false, Integer.valueOf(Integer.parseInt(codigoRequisicao)), null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));
					
					Date dataPrevisao = ExameUtil.calculaDataEntrega(filial, dadosExame.getCodPrazo(), codigoExame, codigoMaterial, convenio, st3);
					
					if(dataPrevisao != null && dataPrevisao.after(dataMaxPrevisao)){
						dataMaxPrevisao = dataPrevisao;
					}
							
					totalRequisicao += dadosExame.getValorExame().doubleValue();
							
					//Inserir o exame no banco
					bui.setLength(0);
													
					bui.append("insert into examerequisicao (fil_codigo, req_codigo, exr_situacao, exr_vlrexame, exr_vlrchexame, exr_dataentregaprev, ");
					bui.append("exr_vlrch, met_codigo, exa_codigo, mco_codigo, usr_codigo, exr_vlrmaterial, exr_data, exr_autorizar, exr_naofaturar, exr_ordem, ");
					bui.append("exr_valorcusto, exr_valoruco, exr_valorporte, exr_porte, exr_excluido, exr_urgente, exr_custosimples) values (");
					
					bui.append(filial).append(", ");
					bui.append(codigoRequisicao).append(", ");
					bui.append("'").append("F").append("', ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorExame()))).append(", ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH()))).append(", ");
					bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", dataPrevisao)).append("', ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH()))).append(", ");
					bui.append(dadosExame.getCodMetodo()).append(", ");
					bui.append("'").append(StringUtil.textoDB(codigoExame)).append("', ");
					bui.append(codigoMaterial).append(", ");
					bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorMaterial()))).append(", ");
					bui.append("'").append(StringUtil.textoDB(dataRequisicao)).append("', ");
					bui.append("false, ");
					bui.append("false, ");
					bui.append(cont).append(", ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getCusto()))).append(", ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getUco()))).append(", ");
					bui.append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorPorte()))).append(", ");
							
					if(dadosExame.getPorte() != null){
						bui.append("'").append(Funcoes.limpaDecimal(String.valueOf(dadosExame.getPorte()))).append("'");
					}else{
						bui.append("null");
					}
					bui.append(", false, false,");
					bui.append(requisicaoService.valorExameCustoSimples(codigoExame, codigoMaterial, filial));
					bui.append(")");
					insertExames.add(bui.toString());
						
					//Colocar historico de situacao do exame
					bui.setLength(0);
						
					bui.append("insert into examerequisicaosituacoes(fil_codigo, req_codigo, exa_codigo, mco_codigo, usr_codigo, ers_situacao, ers_datahora) values (");
					bui.append(filial).append(", ");
					bui.append(codigoRequisicao).append(", ");
					bui.append("'").append(StringUtil.textoDB(codigoExame)).append("', ");
					bui.append(codigoMaterial).append(", ");
					bui.append("'").append(StringUtil.textoDB(ParametrosLocais.getParametro("usuarioPadraoRMI"))).append("', ");
					bui.append("'").append("F").append("', ");
					bui.append("'").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("')");
							
					insertExames.add(bui.toString());
							
					cont++;
							
					conexao.fecharStatement(st1);
					conexao.fecharStatement(st2);
					conexao.fecharStatement(st3);
				}
						
				//Escrever insert de requisicao
				bui.setLength(0);
						
				bui.append("insert into requisicao (fil_codigo, req_codigo, col_codigo, des_codigo, con_codigo, med_uf, med_conselho, med_crm, ");
				bui.append("pac_codigo, req_data, req_dtfatura, req_dataentregaprev, req_total, req_totpago, req_horaentregaprev, req_horafatura, req_hora, ");
				bui.append("req_anomes, req_idade, req_senhaweb, usr_codigo, est_codigo, req_vlracrescimo, req_acrescimo, req_vlrdesconto, req_desconto, ");
				bui.append("req_telacoleta, req_datarequisicao, req_vlrmateriais, req_vlrexames, usr_codabertura, req_codigoapoiado, req_excluida) values (");
						
				bui.append(filial).append(",");
				bui.append(codigoRequisicao).append(",");
				bui.append("'").append(coleta).append("',");
				bui.append("'").append(destino).append("',");
				bui.append(convenio).append(",");
				bui.append("'").append(ParametrosLocais.getParametro("medicoUFPadraoRMI")).append("', ");
				bui.append("'").append(ParametrosLocais.getParametro("medicoConselhoPadraoRMI")).append("', "); 
				bui.append("'").append(ParametrosLocais.getParametro("medicoCrmPadraoRMI")).append("', ");
				bui.append(numeroDB(StringUtil.getValor(r, "paciente"))).append(", ");
				bui.append("'").append(StringUtil.textoDB(dataRequisicao)).append("', ");
				bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
				bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", dataMaxPrevisao)).append("', ");
				bui.append(Funcoes.limpaDecimal(String.valueOf(totalRequisicao))).append(", ");
				bui.append("0, ");
				bui.append("'").append(Funcoes.formataData("HH:mm:ss", dataMaxPrevisao)).append("', ");
				bui.append("'").append(Funcoes.formataData("HH:mm:ss", c.getTime())).append("', ");
				bui.append("'").append(StringUtil.textoDB(StringUtil.getValor(r, "hora"))).append("', ");
				bui.append("'").append(StringUtil.textoDB(StringUtil.getValor(r, "tipoIdade"))).append("', ");
						
				bui.append(numeroDB(StringUtil.getValor(r, "idade"))).append(", ");
						
				bui.append("'").append(Funcoes.gerarSenhaWeb()).append("', ");
				bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
				bui.append(ParametrosLocais.getParametro("estacaoPadraoRMI")).append(", ");
				bui.append("0, ");
				bui.append("0, ");
				bui.append("0, ");
				bui.append("0, ");
				bui.append("false, ");
				bui.append("'").append(Funcoes.formataData("MM/dd/yyyy", c.getTime())).append("', ");
				bui.append("0, ");
				bui.append("0, ");
				bui.append("'").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("', ");
				bui.append("'").append(StringUtil.textoDB(codigoRequisicaoApoio)).append("'");
				bui.append(", false)");
						
				logger.log(Level.INFO, bui.toString());
				
				conexao.execute(filial, st, bui.toString());
						
				//Colocar requisicao no lote
				bui.setLength(0);
						
				bui.append("insert into loteapoiorequisicao(fil_codigo, con_codigo, lot_codigo, req_codigo) values (");
				bui.append(filial).append(", ");
				bui.append(convenio).append(", ");
				bui.append(numeroDB(codigoLote)).append(", ");
				bui.append(codigoRequisicao);
				bui.append(")");
						
				logger.log(Level.INFO, bui.toString());
						
				conexao.execute(filial, st, bui.toString());
					
				//em seguida, insere os exames
				//se um dos insert falhar, cancela toda a transacao	
				for(String s : insertExames){
					logger.log(Level.INFO, s);
					conexao.execute(filial, st, s);
				}
						
				for(String exame : exames){
					String codigoExame = Util.getCodigoXML(exame, "codigo");
					String codigoMaterial = Util.getCodigoXML(exame, "material");
			
					if(!Funcoes.textoVazio(codigoExame) && Funcoes.isNumeric(codigoMaterial)){			
						ExportaFiliais.gravaRequisicao(Integer.parseInt(filial), Long.parseLong(codigoRequisicao), codigoExame, Integer.parseInt(codigoMaterial), "I", "I", conexao.getStatement());
					}
				}
				Util.exportaWebRequisicao(filial, codigoRequisicao, conexao.getStatement(), conexao.getStatement(),true);
					
				//Montar XML de retorno
				xml.abrir("requisicao");
							
				xml.escrever("codigo", codigoRequisicaoApoio);
				xml.escrever("codigoEvtevex", codigoRequisicao);
				
				String etiquetas = Impressao.getEtiquetaColetaApoio(filial, codigoRequisicao, conexao.getStatement(), conexao.getStatement(), conexao.getStatement(), true);
				
				if(!semEtiquetas){
					xml.escrever("etiqueta", StringUtil.textoXML(etiquetas));
				}
											
				xml.fechar("requisicao");
			}
					
			xml.fechar("valor");
		
			xml.fechar("parametro");
					
			xml.fechar("parametros");
					
			conexao.arquivaSQL();
		} catch (Exception ex) {
			try{
				conexao.anulaSQL();
			}catch(Exception e){
			}
			
			StringBuilder tmp = new StringBuilder();
			tmp.append(ex.getMessage()).append("\n");
			
			for(StackTraceElement s : ex.getStackTrace()){
				tmp.append(s.toString()).append("\n");
			}
					
			return "<erro>" + tmp.toString() + "</erro>";
		}finally{
			conexao.fecharStatement(st);
		}
			
		return montaXmlRetorno("1.0", "criarLote", xml.getXML());
	}
	
	private String numeroDB(String valor){
		if(valor == null){
			return "null";
		}
		return String.valueOf(Long.parseLong(valor.trim()));
	}
	
}
