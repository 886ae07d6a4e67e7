package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.CBOS;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.DadosTiss;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.TipoAtendimento;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds per-requisição time state across calls, so one instance should not write two files at
 * once, and items of one requisição should be written back to back.
 */
public class Tiss extends AbstractFaturamentoEletronico implements FaturamentoEletronico{

    Registro config = null;

    /**
     * Counters for the generated procedure times. They carry over between calls and reset only
     * when the requisição code changes.
     */
    private Integer segundos = 1, minutos = 0, hora = 0;
    private Integer codRequisicao = 0;
    
    /**
     * Drops at most one trailing "\n"; an empty string comes back unchanged.
     */
    private String removeQuebraLinha(String xml){
    	if(!xml.isEmpty() && (xml.substring((xml.length()-1), xml.length()).equals("\n"))){
    		return xml.substring(0, (xml.length()-1));
    	}else{
    		return xml;
    	}
    }
    
     /**
      * Writes nothing unless the version is above 3.00.01. guiaPrincipal is written only when the
      * type of attendance resolves to "07".
      */
     private void escreverCabecalhoGuia(String tagANS, DadosTiss reg, 
       	XMLStringBuilder retorno, ResultSet rs, String codigoGuia, String codigoGuiaPrincipal, boolean isVersaoAcima30001) throws SQLException, XMLStringBuilderException{
        if(isVersaoAcima30001){
            retorno.abrir(tagANS+":cabecalhoGuia");
            String registroANS = config.getValor("convenioRegistroANS").toString();
            retorno.escrever(tagANS+":registroANS", reg.addHashGuia(codigoGuia, registroANS));
            retorno.escrever(tagANS+":numeroGuiaPrestador", reg.addHashGuia(codigoGuia, codigoGuia));
            String tmpTipoAtendimento = config.getValor("tipoAtendimento").toString(); 
            // The type comes from the situação column when the config asks for it, otherwise from
            // the configured type.
            if(!Funcoes.textoVazio(tmpTipoAtendimento) && 
               tmpTipoAtendimento.equalsIgnoreCase("Utilizar tipo de atendimento da situação")){
                String tmpTipoAtendimentoSituacao = rs.getString("sit_tipoatendimento");
                // valorZeroGuiaPrincipal sends "0" instead of the main guide code.
                if(!Funcoes.textoVazio(tmpTipoAtendimentoSituacao) && 
                   tmpTipoAtendimentoSituacao.equalsIgnoreCase("07"))
                    retorno.escrever(tagANS+":guiaPrincipal", reg.addHashGuia(codigoGuia,
                        config.getBoolean("valorZeroGuiaPrincipal")?"0":codigoGuiaPrincipal));
            } else if(TipoAtendimento.getCodigoPorTipoAtendimento(tmpTipoAtendimento).equalsIgnoreCase("07"))
                retorno.escrever(tagANS+":guiaPrincipal", reg.addHashGuia(codigoGuia,
                    config.getBoolean("valorZeroGuiaPrincipal")?"0":codigoGuiaPrincipal));
            retorno.fechar(tagANS+":cabecalhoGuia");
        }
    }   
    
    private void escreverIdentificacaoGuiaSADT(String tagANS, DadosTiss reg, 
       	XMLStringBuilder retorno, ResultSet rs, String codigoGuia, String codigoGuiaPrincipal) throws SQLException, XMLStringBuilderException{
        retorno.abrir(tagANS+":identificacaoGuiaSADTSP");
            retorno.abrir(tagANS+":identificacaoFontePagadora");
                // Commas, dots, slashes and hyphens are stripped from the ANS registry before it
                // is written.
                retorno.escrever(tagANS+":registroANS", reg.addHashGuia(codigoGuia, 
                StringUtil.limpaString(
                    config.getString("registroANS").toString(), 
                    new String[]{",", ".", "/", "-"})));
            retorno.fechar(tagANS+":identificacaoFontePagadora");
            retorno.escrever(tagANS+":dataEmissaoGuia", reg.addHashGuia(codigoGuia, Funcoes.formataData("yyyy-MM-dd", rs.getDate("dataGuia"))));
            retorno.escrever(tagANS+":numeroGuiaPrestador", reg.addHashGuia(codigoGuia, codigoGuia));
            if(config.getBoolean("adicionarGuiaOperadora")){
                // With repetirGuiaOperadora and no main guide on the requisição, the operator
                // number repeats this guide's own code.
                if(config.getBoolean("repetirGuiaOperadora") 
                        && Funcoes.textoVazio(rs.getString("req_guiaprincipal"))){
                    retorno.escrever(tagANS+":numeroGuiaOperadora", reg.addHashGuia(codigoGuia, codigoGuia));
                }else{
                    retorno.escrever(tagANS+":numeroGuiaOperadora", reg.addHashGuia(codigoGuia, codigoGuiaPrincipal));
                }
            }
        retorno.fechar(tagANS+":identificacaoGuiaSADTSP");
    }
    
    /**
     * config must be set before this runs: only the date branch checks it for null, and later
     * steps dereference it directly.
     */
    private void escreverProcedimentoExecutadoV2(String tagANS, DadosTiss reg, 
       	XMLStringBuilder retorno, HashMap<String, 
                String> nomeExames, ResultSet rs, String codigoGuia, String cbos, 
                boolean isVersaoAcima30001, Requisicao requisicao, 
                int sequencialItem, int casasDecimais, RoundingMode arredondamentoPreco) throws SQLException, XMLStringBuilderException{
        retorno.abrir(tagANS+":procedimentoExecutado");
        if(isVersaoAcima(VersaoTiss.V_3_04_00))
            retorno.escrever(tagANS+":sequencialItem", reg.addHashGuia(codigoGuia, String.valueOf(sequencialItem)));
        // With utilizarDataColeta, the material date is used when present, otherwise the result
        // date.
        if(config != null && config.getBoolean("utilizarDataColeta")){
        	retorno.escrever(tagANS+":dataExecucao", reg.addHashGuia(codigoGuia, 
        		Funcoes.formataData("yyyy-MM-dd", (rs.getTimestamp("exr_datamaterial") == null)? rs.getTimestamp("exr_data"): rs.getTimestamp("exr_datamaterial"))));
        }else{
            retorno.escrever(tagANS+":dataExecucao", reg.addHashGuia(codigoGuia, 
                    Funcoes.formataData("yyyy-MM-dd", rs.getTimestamp("exr_data"))));
        }
        
        // horários sequenciais por requisição, a partir da hora da requisição
        if(Boolean.valueOf(config.getString("enviarHorarioProcedimentos"))){
            Date horaMinuto = rs.getTimestamp("req_hora");
            Calendar c = Calendar.getInstance();
            c.setTime(horaMinuto);
            
            // A new requisição restarts the clock at req_hora with seconds at 1. Later items of
            // the same requisição continue from where the previous one stopped.
            if(codRequisicao.equals(0) || !codRequisicao.equals(requisicao.codigo)){
                hora = c.get(Calendar.HOUR_OF_DAY);
                minutos = c.get(Calendar.MINUTE);
                segundos = 1;
                codRequisicao = requisicao.codigo;
            }
            
            // Each item takes two seconds. With req_hora 09:05, the first item is 09:05:01 to
            // 09:05:02 and the second is 09:05:03 to 09:05:04.
            if(segundos>1){
                segundos = segundos+1;
            }
            
            StringBuilder h = new StringBuilder();
            h.append((hora.toString().length()<2)?("0"+hora.toString()):(hora.toString()));
            h.append(":");
            h.append((minutos.toString().length()<2)?("0"+minutos.toString()):(minutos.toString()));
            h.append(":");
            h.append((segundos.toString().length()<2)?("0"+segundos.toString()):(segundos.toString()));
            retorno.escrever(tagANS+ ":horaInicial",reg.addHashGuia(codigoGuia, h.toString()));
            // At 59 seconds the minute advances and seconds restart at 1. At 60 minutes the hour
            // advances.
            if(segundos == 59){
                segundos = 0;
                minutos++;
                if(minutos == 60){
                    minutos = 0;
                    hora++;
                }
            }                
            segundos++;
            h.delete(0, h.length());
            h.append((hora.toString().length()<2)?("0"+hora.toString()):(hora.toString()));
            h.append(":");
            h.append((minutos.toString().length()<2)?("0"+minutos.toString()):(minutos.toString()));
            h.append(":");
            h.append((segundos.toString().length()<2)?("0"+segundos.toString()):(segundos.toString()));
             retorno.escrever(tagANS+":horaFinal", reg.addHashGuia(codigoGuia, h.toString()));
        }
            
            retorno.abrir(tagANS+":procedimento");
                retorno.escrever(tagANS+":codigoTabela", reg.addHashGuia(codigoGuia, rs.getString("tpe_tabelaans")));
                // The code is cleaned of separators and then passed to testaTamanhoString with 10.
                retorno.escrever(tagANS+":codigoProcedimento", 
            		reg.addHashGuia(codigoGuia, 
                    StringUtil.testaTamanhoString(
                        StringUtil.limpaString(rs.getString("dtp_codamb"), 
                        new String[]{"-", "/", "\\", ".", ","}), 10)));
                // The description is written only when the code has an entry in nomeExames. Longer
                // descriptions are shortened before accents are removed.
                if(nomeExames.containsKey(rs.getString("dtp_codamb"))){
                    String descricaoExame = nomeExames.get(rs.getString("dtp_codamb"));
                    descricaoExame = (descricaoExame.length()>60) ? descricaoExame.substring(0, 59) : descricaoExame;
                    retorno.escrever(tagANS+":descricaoProcedimento", reg.addHashGuia(codigoGuia,StringUtil.removerAcentos(descricaoExame)));
                }
            retorno.fechar(tagANS+":procedimento");
            retorno.escrever(tagANS+":quantidadeExecutada", reg.addHashGuia(codigoGuia, rs.getString("contagem")));

            // From 3.05.00 on, viaAcesso comes from the config and falls back to "1" when the
            // setting is empty. Older versions always send "1".
            if(!config.getBoolean("naoUtilizaViaAcesso")){
	            if(verificaVersaoTiss(VersaoTiss.V_3_05_00.getDescricao())){
	            	String viaAcesso = (!"".equals(config.getString("viaDeAcesso")))?config.getString("viaDeAcesso"):"1";
	            	retorno.escrever(tagANS+":viaAcesso", reg.addHashGuia(codigoGuia, viaAcesso));
	            }else{
	            	retorno.escrever(tagANS+":viaAcesso", reg.addHashGuia(codigoGuia, "1"));
	            }
            }
                
            if(!config.getBoolean("naoInformaTecnicaUtilizada")){
            	 retorno.escrever(tagANS+":tecnicaUtilizada", reg.addHashGuia(codigoGuia, "1"));
            }
              
            
            retorno.escrever(tagANS+":reducaoAcrescimo", reg.addHashGuia(codigoGuia, "1.00"));
            // A null or non-numeric mediapreco or total makes the BigDecimal constructor throw.
            // With scale 2 and HALF_UP, 12.345 becomes 12.35.
            BigDecimal bigDecimal = new BigDecimal(rs.getString("mediapreco"));
            bigDecimal = bigDecimal.setScale(casasDecimais, arredondamentoPreco);
            retorno.escrever(tagANS+":valorUnitario", reg.addHashGuia(codigoGuia, bigDecimal.toString()));
            bigDecimal = new BigDecimal(rs.getString("total"));
            bigDecimal = bigDecimal.setScale(casasDecimais, arredondamentoPreco);
            retorno.escrever(tagANS+":valorTotal", reg.addHashGuia(codigoGuia, bigDecimal.toString()));
            // equipeSadt is written only when both the executor's name and the provider code are
            // filled in.
            if(!Funcoes.textoVazio(config.getValor("nomeExecutante").toString()) && !Funcoes.textoVazio(config.getString("codigoPrestadorNaOperadora").toString())){
                retorno.abrir(tagANS+":equipeSadt");
                	boolean naoUtilizarGrauParticipacao = config.getBoolean("naoUtilizarGrauParticipacao");
						if (!naoUtilizarGrauParticipacao) {
							retorno.escrever(tagANS + ":grauPart", reg.addHashGuia(codigoGuia, config.getValor("grauParticipacaoExecutante").toString()));

						}
						retorno.abrir(tagANS+":codProfissional");
							retorno.escrever(tagANS+":codigoPrestadorNaOperadora", reg.addHashGuia(codigoGuia, 
									StringUtil.limpaString(		
											config.getString("codigoPrestadorNaOperadora").toString(), 
											new String[]{",", ".", "/", "-"})));
						 retorno.fechar(tagANS+":codProfissional");
                        retorno.escrever(tagANS+":nomeProf", reg.addHashGuia(codigoGuia, trocaCaracteres(config.getValor("nomeExecutante").toString())));
						VersaoTiss versaoTiss = VersaoTiss.getVersaoPorDescricao(config.getString("versaoArquivo"));
						retorno.escrever(tagANS + ":conselho", reg.addHashGuia(codigoGuia, getCodigoTermoConselho(config.getValor("conselhoExecutante").toString(), versaoTiss)));
						retorno.escrever(tagANS+":numeroConselhoProfissional", reg.addHashGuia(codigoGuia, config.getValor("codigoExecutante").toString()));
						retorno.escrever(tagANS + ":UF", reg.addHashGuia(codigoGuia, getCodigoTermoUF(config.getValor("ufExecutante").toString())));
						isVersaoAcima(VersaoTiss.V_4_00_00);
                
						String x = "";
						String cbosPadraoConvenio = "";
						String cboMedico = StringUtil.getValor(
								StringUtil.getValor(rs.getString("med_cbo"), "cbo"), "codigo");
						if(CBOS.getDescCBO(config.getString("cbosPadrao")) != null)
							cbosPadraoConvenio = CBOS.getDescCBO(config.getString("cbosPadrao")).codigo;

						getCodigoCBO(cboMedico, cbosPadraoConvenio, VersaoTiss.getVersaoPorDescricao(config.getString("versaoArquivo")));
						
					    // The doctor's CBO wins when med_cbo is present or no default is
					    // configured. Otherwise the convênio default is used.
					    x = (!Funcoes.textoVazio(rs.getString("med_cbo")) || Funcoes.textoVazio(config.getString("cbosPadrao")))
									?cboMedico:cbosPadraoConvenio;

						// A code with no dot, or a dot in first position, adds an error on
						// versions above 3.00.01 when there is any CBO to report.
						if(x.indexOf('.') <= 0){
						
							if(isVersaoAcima30001 && ((!Funcoes.textoVazio(cbosPadraoConvenio)) || !Funcoes.textoVazio(x))){
								String erro = 
									String.format("Filial: %s Requisição: %s Convênio: %s CBOS do convênio: %s CBOS do médico: %s ", 
										requisicao.filial,
										requisicao.codigo,
										rs.getString("con_codigo"),
										cbosPadraoConvenio, 
										cboMedico);
								// The same message is added only once, however many items repeat
								// it.
								if(!reg.erros.contains(erro))
									reg.erros.add(erro);
							}
						}						

						retorno.escrever(tagANS + ":CBOS", reg.addHashGuia(codigoGuia, 
								getCodigoCBO("",cbosPadraoConvenio, VersaoTiss.getVersaoPorDescricao(config.getString("versaoArquivo"))
						)));
                retorno.fechar(tagANS+":equipeSadt");
            }
        retorno.fechar(tagANS+":procedimentoExecutado");       
    }
	
	/**
	 * Writes one despesa entry with its own sequencialItem. Empty values are still written as
	 * empty tags.
	 */
	private void escreveDespesas(String tagANS, XMLStringBuilder retorno, int sequenciaItem,
										ResultSet rs, HashMap<String, String> nomeExames, 
										int casasDecimais, RoundingMode arredondamentoPreco, DadosTiss reg, String codigoGuia)
			throws XMLStringBuilderException, SQLException {
		
		String  
			codigoDespesa = rs.getString("exa_coddespesatiss"), 
			dataExecucao = ""; 

		// Uses the material date only when utilizarDataColeta is on and that column is filled in.
		// Otherwise it uses the result date, or an empty string if there is none.
		Date dateDataExecucao = rs.getTimestamp("exr_data");
		
		if (config.getBoolean("utilizarDataColeta") && !Funcoes.textoVazio(rs.getString("exr_datamaterial"))) {
			dateDataExecucao = rs.getTimestamp("exr_datamaterial");
		}
		
		if (!Funcoes.objectIsNull(dateDataExecucao)) {
			dataExecucao = Funcoes.formataData("yyyy-MM-dd", dateDataExecucao);
		}

		// horaInicial and horaFinal both use the time of exr_data, unlike the sequential times
		// written for procedures.
		String hora = "";
		if (!Funcoes.textoVazio(rs.getString("exr_data"))) {
			hora = Funcoes.formataHora(rs.getTimestamp("exr_data"), true);
		}

		String codigoTabela = rs.getString("tpe_tabservicotiss");
		
		String codigoProcedimento = StringUtil.testaTamanhoString(
	            StringUtil.limpaString(rs.getString("dtp_codamb"), 
	            new String[]{"-", "/", "\\", ".", ","}), 10);
		
		String quantidadeExecutada = rs.getString("contagem");
		
		String unidadeMedida = rs.getString("exa_undmedidatiss");
		// An empty unit is sent as it is; anything else is padded via preencheZero to 3.
		if (!Funcoes.textoVazio(unidadeMedida)) {
			unidadeMedida = Funcoes.preencheZero(unidadeMedida, 3);
		}
		
		String reducaoAcrescimo = "1.00";
		
		BigDecimal bigDecimal = new BigDecimal(rs.getString("mediapreco"));
        bigDecimal = bigDecimal.setScale(casasDecimais, arredondamentoPreco);
        
        String valorUnitario = bigDecimal.toString();
        
        bigDecimal = new BigDecimal(rs.getString("total"));
        bigDecimal = bigDecimal.setScale(casasDecimais, arredondamentoPreco);
        String valorTotal = bigDecimal.toString();

        String descricaoProcedimento = "";
        // Unlike the procedure path, this description is not shortened; it is only stripped of
        // accents.
        if (nomeExames.containsKey(rs.getString("dtp_codamb"))) {
            descricaoProcedimento = nomeExames.get(rs.getString("dtp_codamb"));
        }

		retorno.abrir(tagANS.concat(":despesa"));
		retorno.escrever(tagANS.concat(":sequencialItem"), reg.addHashGuia(codigoGuia, String.valueOf(sequenciaItem)));
		retorno.escrever(tagANS.concat(":codigoDespesa"), reg.addHashGuia(codigoGuia, codigoDespesa));

		retorno.abrir(tagANS.concat(":servicosExecutados"));
		retorno.escrever(tagANS.concat(":dataExecucao"), reg.addHashGuia(codigoGuia, dataExecucao));
		retorno.escrever(tagANS.concat(":horaInicial"), reg.addHashGuia(codigoGuia, hora));
		retorno.escrever(tagANS.concat(":horaFinal"), reg.addHashGuia(codigoGuia, hora));
		retorno.escrever(tagANS.concat(":codigoTabela"), reg.addHashGuia(codigoGuia, codigoTabela));
		retorno.escrever(tagANS.concat(":codigoProcedimento"), reg.addHashGuia(codigoGuia, codigoProcedimento));
		retorno.escrever(tagANS.concat(":quantidadeExecutada"), reg.addHashGuia(codigoGuia, quantidadeExecutada));
		retorno.escrever(tagANS.concat(":unidadeMedida"), reg.addHashGuia(codigoGuia, unidadeMedida));
		retorno.escrever(tagANS.concat(":reducaoAcrescimo"), reg.addHashGuia(codigoGuia, reducaoAcrescimo));
		retorno.escrever(tagANS.concat(":valorUnitario"), reg.addHashGuia(codigoGuia, valorUnitario));
		retorno.escrever(tagANS.concat(":valorTotal"), reg.addHashGuia(codigoGuia, valorTotal));
		retorno.escrever(tagANS.concat(":descricaoProcedimento"), reg.addHashGuia(codigoGuia, StringUtil.removerAcentos(descricaoProcedimento)));
		retorno.fechar(tagANS.concat(":servicosExecutados"));
		
		retorno.fechar(tagANS.concat(":despesa"));
	}
	    
}
