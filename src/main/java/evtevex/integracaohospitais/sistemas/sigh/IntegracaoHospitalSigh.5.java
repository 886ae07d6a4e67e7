package evtevex.integracaohospitais.sistemas.sigh;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import java.awt.Window;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital {
	
	protected String xml;
	private String filialPadrao = Variaveis.filialPadrao;
	
	protected static final boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + "/debug.evtevex");

	public boolean setResultadoExameRequisicao(String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial, DadosErrosIntegracaoHospital errosEncontrados) throws Exception {
		System.out.println("SetResultadoExameRequisicao / Cod req : " + codigoRequisicao);
		StringBuilder buf = new StringBuilder();
        buf.append(" select exr.exr_integracaohospital ");
        buf.append("       ,req.req_integracaohospital ");
        buf.append("       ,pegaResultadoExame(exr.fil_codigo, exr.req_codigo, exr.exa_codigo, exr.mco_codigo) as exr_resultado ");
        buf.append("       ,exr.exr_datamaterial ");
        buf.append("       ,fil.fil_descricao ");
        buf.append("       ,pac.pac_nome ");
        buf.append("       ,con.con_fantasia ");
        buf.append("       ,exa.exa_descricao ");
        buf.append("       ,exr.exr_datamaterial ");
        buf.append("       ,exr.exr_dataassina ");
        buf.append("       ,mco.mco_descricao ");
        buf.append("   from examerequisicao exr ");
        buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
        buf.append("   join paciente   pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("   join convenios  con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        buf.append("   join exames     exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
        buf.append("   join materialcoleta  mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
        buf.append("   join filiais_postocoleta fil on exr.fil_codigo = fil.fil_codigo ");
        buf.append("  where exr.fil_codigo = ").append(codigoFilial);
        buf.append("    and exr.req_codigo = ").append(codigoRequisicao);
        buf.append("    and exr.exa_codigo = ").append(getTextoSql(codigoExame));
        buf.append("    and exr.mco_codigo = ").append(codigoMaterial);
        Statement st             = ConexaoTemporaria.getStatement();
        Statement st2            = ConexaoTemporaria.getStatement();
        Statement st3            = ConexaoTemporaria.getStatement();
        Statement st4            = ConexaoTemporaria.getStatement();
        Statement stConvenioSigh = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
        	ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
        	if (!rs.next())
        		return false;
        	String xml            = rs.getString("exr_integracaohospital");
        	String xmlReq         = rs.getString("req_integracaohospital");
        	if (xml == null || xmlReq == null) {
        		if (debug)
        			System.out.print("\nCriado no evtevex, não deve exportar.");
        		return true;
        	}
            String codigo                      = StringUtil.getValor(xml, "codigoExame", true);
            String idRequisicao                = StringUtil.getValor(xml, "idRequisicao", true);
            String codigoPacienteRequisicaoExame = StringUtil.getValor(xml, "codigo", true);
            String convenio                    = StringUtil.getValor(xmlReq, "convenio", true);
            String categoria                   = StringUtil.getValor(xmlReq, "categoria", true);
            String xmlResultado                = rs.getString("exr_resultado");
            String paciente                    = rs.getString("pac_nome");
            String exame                       = rs.getString("exa_descricao");
            String material                    = rs.getString("mco_descricao");
            String dataColeta                  = Funcoes.formataDataEHora(rs.getString("exr_datamaterial"));
            String dataConferencia             = Funcoes.formataDataEHora(rs.getString("exr_dataassina"));
            
            if (debug)
            	System.out.print("Exportando resultado: código = " + (codigo == null ? " " : codigo));
            
            //Se o exame não possuir dados sobre o paciente e requisição, então não deve ser
            //exportado, pois não foi criado pelo SIGH, mas sim manualmente no Evtevex
            if (codigo == null || Funcoes.textoVazio(codigo) || 
            	codigoPacienteRequisicaoExame == null || Funcoes.textoVazio(codigoPacienteRequisicaoExame)) {
            	if (debug)
            		System.out.print("\nCriado no evtevex, não deve exportar.");
            	return true;
            }
            
            // Se o resultado foi apagado do evtevex, tambem devemos ignorar.
            if (Funcoes.textoVazio(xmlResultado)) {
            	if (debug)
            		System.out.println("\nO resultado foi removido do evtevex. O log de integração de resultado será ignorado.");
            	return true;
            }
            
            // Pegando convenio do Sigh
            ResultSet rsConvenio = getInformacoesConvenioCategoria(convenio, categoria, stConvenioSigh);
            
            // Montando o HTML de dados do paciente e requisicao
            buf.setLength(0);
            buf.append("<table style='float:left' width=100% cellspacing=2 align=left>");
            buf.append("<tr>");
            buf.append("<td><b>Paciente:</b></td><td colspan=3>").append(paciente).append("</td>");
            buf.append("</tr>");
            buf.append("<tr>");
            if (rsConvenio.next())
            	buf.append("<td><b>Convênio:</b></td><td colspan=3>").append(rsConvenio.getString("descricaoConvenio")).append("</td>");
            buf.append("</tr>");
            buf.append("<tr>");
            buf.append("<td style='width:110px'><b>Requisição:</b></td><td width=15%>").append(codigoRequisicao).append("</td>");
            buf.append("<td style='width:150px'><b>Exame/Mat.:</b></td><td>").append((exame + " - " + material)).append("</td>");
            buf.append("<tr>");
            buf.append("<td style='width:110px'><b>Data coleta:</b></td><td>").append(dataColeta).append("</td>");
            buf.append("<td style='width:150px'><b>Data conferência:</b></td><td>").append(dataConferencia).append("</td>");
            buf.append("</tr>");
            buf.append("</tr>");
            buf.append("</table>");
            buf.append("<div style='clear:both; margin-top:-5px; border-top:1px solid #000'></div>");
            buf.append("<div style='position: absolute; top:100px'>");

            // Gerando o resultado na forma em HTML
            Map mapa = ResultadosUtil.geraResultadoParaWeb(st2, st3, st4, codigoFilial, codigoRequisicao, codigoExame, codigoMaterial, xmlResultado, true);
            if (mapa == null) {
            	if (debug) System.out.println("Filial = " + codigoFilial + " Requisição = " + codigoRequisicao + " Exame = \"" + codigoExame + "\" Material = " + codigoMaterial + " Resultado (length) = " + xmlResultado.length());
            	throw new Exception("Não foi possível gerar o resultado. Verifique as informações da requisição. Fil.= " + codigoFilial + " Req.= " + codigoRequisicao + " Exa.= " + codigoExame + " Mat.= " + codigoMaterial + ".");
            }
            
            // Juntando o cabecalho HTML ao resultado.
            String resultadoHTML = (String) mapa.get("laudo");
            resultadoHTML = resultadoHTML.replace("?>", "");
            resultadoHTML = resultadoHTML.replace("<?", "");
            resultadoHTML = buf.toString() + resultadoHTML;
            resultadoHTML = resultadoHTML + "</div>";
            
            // Configurar data de coleta no Sigh e mudar o status.
            if (debug)
            	System.out.println("Configurando a data de coleta e mudando status...");
            int qtde = 0;
			if (idRequisicao != null && !Funcoes.textoVazio(idRequisicao))
				qtde = setDataColetaSigh(Integer.parseInt(idRequisicao), Integer.parseInt(codigo), rs.getDate("exr_datamaterial"));

			if (debug)
				System.out.println(qtde + " alterado. Id requisição: " + idRequisicao + ", Cód. paciente: " + codigo);
				// Enviando o resultado para o SIGH.
				if (debug)
					System.out.println("Resultado gerado. Preparando para enviar...");
				if (debug)
	            	System.out.println("Enviando resultado... código:" + codigoPacienteRequisicaoExame + " - Filial:" + codigoFilial + " Req.:" + codigoRequisicao + " Exa.:" + codigoExame + " Mat.:" + codigoMaterial);
	            setResultadoExameRequisicao(codigoPacienteRequisicaoExame, resultadoHTML, errosEncontrados);
            
            // Confirmando a transação no servidor de integração.
            ConexaoIntegracaoHospitalServidor.arquivaSQL();
            return true;
        } catch (Exception e) {
        	ConexaoIntegracaoHospitalServidor.anulaSQL();
        	errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
            return false;
        } finally {
        	ConexaoIntegracaoHospitalServidor.fecharStatement(stConvenioSigh);
        	ConexaoTemporaria.fecharStatement(st);
            ConexaoTemporaria.fecharStatement(st2);
            ConexaoTemporaria.fecharStatement(st3);
            ConexaoTemporaria.fecharStatement(st4);
        }
	}
	
	public void setResultadoExameRequisicao(String codPacienteRequisicaoExame, String htmlResultado, DadosErrosIntegracaoHospital errosEncontrados) throws Exception {
		StringBuilder buf = new StringBuilder();
        buf.append(" insert into ");
        buf.append("        sigh.resultados_laboratorios ");
        buf.append("        (cod_paciente_requisicao_exame, resultado_exame) ");
        buf.append("        values (").append(Long.parseLong(codPacienteRequisicaoExame.trim()));
        buf.append("               ,").append(getTextoSql(htmlResultado)).append(") ");
        if (debug) {
        	System.out.println("Invocando comando de insercao do resultado:");
        	System.out.println(buf.toString());
        }
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
        	int qtde = ConexaoIntegracaoHospitalServidor.executeUpdate(st, buf.toString());
        	if (debug) {
        		System.out.println(buf.toString());
        		System.out.println(qtde + " enviado.");
        	}
        	if (qtde == 0) {
        		System.out.println("Não foi possível marcar o exame como tendo resultado.");
        		throw new Exception("Não foi possível marcar o exame como tendo resultado.");
        	}
        } catch (Exception e) {
        	System.out.println("Erro ao enviar resultado: " + e.getMessage());
       		errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
       		return;
        } finally {
            ConexaoIntegracaoHospitalServidor.fecharStatement(st);
        }
	}
	
	@Override
	public void setXML(String xml) {
		this.xml = xml;
	}

	@Override
	public String getXML() {
		return xml;
	}

	public static String getNomeIntegracaoHospital() {
		return "Sigh";
	}

	@Override
	public void configurar(Window parent, String xmlConfig, boolean configurarServidor) {
		ConfiguradorIntegracaoSigh conf = new ConfiguradorIntegracaoSigh(parent, configurarServidor);
		conf.setXML(xmlConfig);
		conf.setVisible(true);
		xml = xmlConfig;
		if (conf.ok())
			xml = conf.getXML();
	}
	
	private Integer getCodigoConvenioEvtevex(String codigoConvenio, String codigoCategoria) throws Exception {
		StringBuilder buf = new StringBuilder();
		buf.append(" select con_codigo ");
		buf.append("   from convenios ");
		buf.append("  where fil_codigo = ").append(filialPadrao);
		buf.append("    and con_integracaohospital ilike ").append(getTextoSql("%<protocolo>Sigh</protocolo>%"));
		buf.append("    and con_integracaohospital ilike ").append(getTextoSql("%<codigo>" + codigoConvenio + "</" + "codigo" + ">%"));
		buf.append("    and con_integracaohospital ilike ").append(getTextoSql("%<categoria>" + codigoCategoria + "</" + "categoria" + ">%"));
		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (!rs.next())
				throw new Exception("O convênio de código \"" + codigoConvenio + "\" e categoria \"" + codigoCategoria + "\" não foi associado ao Evtevex.");
			return rs.getInt("con_codigo");
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
		
	}

}
