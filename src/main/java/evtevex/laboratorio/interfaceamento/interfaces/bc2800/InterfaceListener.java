/*
 * Receives BC 2800 results over the serial port and writes them into requisition exams.
 * dataChanged takes the text removeInputString returns for the char 3 end marker, acknowledges it
 * and hands it to parse. parse strips framing, cuts the values out with SampleData according to
 * the loaded configuration, finds the requisition from the sample id and saves one shared value
 * map into each of its exams. enviarRequisicao sends nothing to the device; it only records the
 * rack position in the database. Configuration is loaded once, in the constructor, and read by
 * every SampleData.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc2800;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends AbstractInterfaceamentoListener
{
    protected static final String CODIGO_ALTERNATIVO = "HEMOG"; // código do exame hemograma
    /**
     * Set false only when parse ends in an exception, and true on every other return path of
     * parse.
     */
    protected boolean ultimoParseOk = true;
    private InterfaceConfiguracao configuracao = new InterfaceConfiguracao();

    public InterfaceListener()
    {
        // Settings come from the first entry of Variaveis.equipamentos, replacing the default
        // instance built by the field initialiser.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
    	configuracao = new InterfaceConfiguracao();
    	configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
    }
    
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
                                   String data, String hora, String rackposition, String prioridade,
                                   String fil_codigo, String int_codigo, String req_codigo,
                                   String mco_codigo, String rec_codigo, String exames,
                                   String acao)
    {
        try
        {
            Statement st = Conexao.getStatement();
            // The rackposition argument is ignored and rebuilt from the branch and requisition
            // codes, each passed through Funcoes.preencheZero; a non-numeric req_codigo makes
            // parseLong throw, which the catch turns into a null return.
            rackposition = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            rackposition += Funcoes.preencheZero(Long.parseLong(req_codigo), 6);

            // Passes situation 1 and the built position to atualizarSituacaoRackTubo, then closes
            // the statement and calls arquivaSQL before refreshing tables 0 and 1.
            atualizarSituacaoRackTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, 1, rackposition);
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            
            fireAtualizarTabela(0);
            fireAtualizarTabela(1);
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para "+pac_nome, 0, 10000);
            return "Enviando requisição de " + pac_nome;
        }
        catch(Exception ex)
        {
            ErrorLogger.mostraMensagem(null, ex.toString()+"\n"+ex.getMessage(), ex.getStackTrace());
            return null;
        }
    }

    public String getMsgEnd()
    {
        return String.valueOf(((char)3));
    }

    public String getMsgStart()
    {
        return "";
    }

    public void handShakeCharReceived(char c)
    {
        try
		{
			// ETX and ENQ are both answered with ACK; any other character gets no reply.
			switch(c)
			{
				case 3: // ETX
					getPortaCOM().write(String.valueOf((char)6));// ACK
					break;
				case 5: // ENQ
					getPortaCOM().write(String.valueOf((char)6));// ACK
					break;
			}
		}
		catch(IOException e)
		{
			ErrorLogger.mostraMensagem(null, "Falha na comunicação com o aparelho", e.getStackTrace());
		}
    }

    public void dataChanged()
    {
		// The value returned here is discarded; the message used is what removeInputString gives
		// back for the char 3 terminator.
		getPortaCOM().getInputString();
        String message = getPortaCOM().removeInputString(getMsgEnd());
        
        if(!message.equals(""))
        {
	        try
	        {
	        	// The buffer is cleared and the ACK written before parse runs, so the reply to the
	        	// device does not wait on the database work in parse; an IOException while writing
	        	// skips parse for this message.
	        	getPortaCOM().clearInputString();
	        	// CMD_ACK, manda o sinal de libero que o aparelho seja liberado
		        getPortaCOM().write(String.valueOf((char)6));
				parse(message);
	        }
	        catch(IOException ioEx)
	        {
	    		ErrorLogger.mostraMensagem(null, "Falha na comunicação com o aparelho", ioEx.getStackTrace());
	        }
        }
    }

    public synchronized String parse(String msg)
    {
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();

        try
        {
        	// Framing is stripped in this order: a leading char 2, then a trailing char 3, then a
        	// trailing char 4, each removed at most once.
        	if(msg.startsWith(String.valueOf((char)2)))
        	    msg = msg.substring(1);
        	if(msg.endsWith(String.valueOf((char)3)))
        	    msg = msg.substring(0, msg.length() - 1);
        	
        	if(msg.endsWith(String.valueOf((char)4)))
        		msg = msg.substring(0, msg.length() - 1);

        	// A message that does not start with "A" is ignored and still counted as a successful
        	// parse.
        	if(msg == null || !msg.startsWith("A"))
        	{
        		ultimoParseOk = true;
        	    return null;
        	}
        	
            // Offsets or line indexes that do not fit the message make SampleData throw, which
            // lands in the catch below and returns the error text.
            SampleData sampleData = new SampleData(msg);

            // A valid tube code has exactly the branch, requisition and tube digit counts added
            // together and contains only digits; otherwise an exception event reports the sample
            // id.
            int digitosCodigoTubo =
                (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() +
                 ParametrosGerais.getDigitosTuboTubo());

            String rack = sampleData.getId();
            String requisicao = getRequisicaoRack(rack);

            if(requisicao != null && requisicao.length() == digitosCodigoTubo &&
               Funcoes.isNumeric(requisicao))
            {
                // Worked example with 2, 6 and 2 digits: "0100034501" gives filCodigo "01" and
                // reqCodigo "00034501", then recCodigo "01" from position 6 on, and finally
                // reqCodigo "000345".
                String filCodigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String reqCodigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial());
                String recCodigo =
                    reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
                reqCodigo =
                    reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

                String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, CODIGO_ALTERNATIVO);

                // Without an interface code for CODIGO_ALTERNATIVO nothing is saved; the message
                // is returned and the parse still counts as ok.
                if(intCodigo == null)
                {
            		ultimoParseOk = true;
                    return "Não foi possível encontrar a interface. Verifique configuração do exame.";
                }
               
				// Keys are the result field names stored for each exam; decimal points become
				// commas. Values SampleData never fills, such as mchc in the fixed-width layouts,
				// are stored as null.
				Map<String, Object> dados = new HashMap<String, Object>();

				dados.put("leucocitos", sampleData.getWbc().replace('.', ','));
				dados.put("linfocitos_tipicos_contagem", formataValor(sampleData
								.getLymphNum()));
				dados.put("celulas_media_contagem", formataValor(sampleData.getMidNum()));
				dados.put("segmentados_contagem", formataValor(sampleData.getGranNum()));
				dados.put("linfocitos_tipicos_percentual", formataValor(sampleData
								.getLymphPer()));
				dados.put("celulas_media_percentual", formataValor(sampleData.getMidPer()));
				dados.put("segmentados_percentual", formataValor(sampleData.getGranPer()));
				dados.put("hemacias", formataValor(sampleData.getRbc()));
				dados.put("hgb", formataValor(sampleData.getHgb()));
				dados.put("chcm", formataValor(sampleData.getMchc()));
				dados.put("vcm", formataValor(sampleData.getMcv()));
				dados.put("hcm", formataValor(sampleData.getMch()));
				dados.put("rdw_cv", formataValor(sampleData.getRdwCvPer()));
				dados.put("hct", formataValor(sampleData.getHctPer()));
				dados.put("plaquetas", formataValor(sampleData.getPlt()));
				dados.put("vpm", formataValor(sampleData.getMpv()));
				dados.put("pdw", formataValor(sampleData.getPdw()));
				dados.put("pct", formataValor(sampleData.getPctPer()));
				dados.put("rdw_sd", formataValor(sampleData.getRdwSd()));

                // pega os exames da requisição com o material de cada um
                List<BDExame> exames = BDUtil.getReqExamesMultGuia(filCodigo, intCodigo, reqCodigo, recCodigo);
 
                // Every exam of the requisition, each with its own material, receives the same
                // map; arquivaSQL runs only after all of them.
                for(BDExame exame : exames)
                    atualizarDadosExame(st, st2, filCodigo, reqCodigo, recCodigo, exame.getExame(), exame.getMaterial(), intCodigo, dados);
                Conexao.arquivaSQL();
                fireAtualizarTabela();
            }
            else
                fireExcecaoEncontrada(String.format("Amostra não localizada %s ", rack));
        }
        catch(Exception ex)
        {
        	try
			{
				// anulaSQL is called on any failure, and its own SQLException is dropped so the
				// original error is the one shown.
				Conexao.anulaSQL();
			}
			catch(SQLException e)
			{
			}
    		ultimoParseOk = false;
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
            return "Erro ao receber dados do equipamento";
        }
        finally
        {
            // Runs on every exit, including the early returns above, so both statements are always
            // closed.
            Conexao.fecharStatement(st, st2);
        }
		ultimoParseOk = true;
        return null;
    }//End Parse

    /**
     * Swaps every decimal point for a comma; null stays null instead of throwing.
     */
    protected String formataValor(String valor)
	{
		return valor != null ? valor.replace('.', ',') : null;
	}

	public void fcTimedOut(EventObject e) throws Exception
    {
    }
	
    /**
     * Holds one result as strings cut out of the message. Being an inner class, it reads the
     * listener's configuracao to choose the layout: fixed positions when resultadoSemCabecalho and
     * modoContinuo are both on, numbered lines when modoContinuo is off, and fixed positions after
     * a 14-character prefix otherwise.
     */
    private class SampleData
    {
        private String id;
        private String wbc;
        private String lymphNum;
        private String midNum;
        private String granNum;
        private String lymphPer;
        private String midPer;
        private String granPer;
        private String rbc;
        private String hgb;
        private String mchc;
        private String mcv;
        private String mch;
        private String rdwCvPer;
        private String hctPer;
        private String plt;
        private String mpv;
        private String pdw;
        private String pctPer;
        private String rdwSd;        

	    public SampleData(String data) throws ParseException
	    {
	    	if(configuracao.getResultadoSemCabecalho() && configuracao.getModoContinuo())
	    	{
		    	// Each value joins its integer digits and one or two decimal digits with a point:
		    	// if positions 22 to 25 hold "0065", wbc becomes "006.5", later stored as "006,5".
		    	id =         data.substring(1,9);
		        wbc =        data.substring(22,25)+"."+data.substring(25,26);
		        lymphNum =   data.substring(26,29)+"."+data.substring(29,30);
		        midNum =     data.substring(30,33)+"."+data.substring(33,34);
		        granNum =    data.substring(34,37)+"."+data.substring(37,38);
		        lymphPer =   data.substring(38,40)+"."+data.substring(40,41);
		        midPer =     data.substring(41,43)+"."+data.substring(43,44);
		        granPer =    data.substring(44,46)+"."+data.substring(46,47);
	
		        rbc =        data.substring(46,48)+"."+data.substring(48,50);
		        hgb =        data.substring(50,52)+"."+data.substring(52,53);
		        rdwCvPer =   data.substring(65,67)+"."+data.substring(67,68);
		        hctPer =     data.substring(68,70)+"."+data.substring(70,71);
		        plt =        data.substring(72,75);
		        mpv =        data.substring(75,77)+"."+data.substring(77,78);
	
		        rdwSd =      data.substring(85,88)+"."+data.substring(88,89);
	    	}
	    	else if(!configuracao.getModoContinuo())
	    	{
	    		// Splitting on char 10 with limit -1 keeps trailing empty lines in their slots, so
	    		// the indexes below stay fixed.
	    		String[] partes = data.split(String.valueOf((char)10), -1);
	    		id = partes[5];
		        wbc = partes[13];
		        lymphNum = partes[14];
		        midNum = partes[15];
		        granNum = partes[16];
		        lymphPer = partes[17];
		        midPer = partes[18];
		        granPer = partes[19];
	
		        rbc = partes[20];
		        hgb = partes[21];
		        mchc = partes[22];
		        mcv = partes[23];
		        mch = partes[24];
		        rdwCvPer = partes[25];
		        hctPer = partes[26];
		        plt = partes[27];
		        mpv = partes[28];
		        pdw = partes[29];
		        pctPer = partes[30];
	
		        rdwSd = partes[31];
	    	}
	    	else
	    	{
	    		// Dropping the first 14 characters makes every offset below relative to the sample
	    		// id, which is the next 8 characters.
	    		data = data.substring(14);
	    		id = data.substring(0,8);
		        wbc =        data.substring(21,24)+"."+data.substring(24,25);
		        lymphNum =   data.substring(25,28)+"."+data.substring(28,29);
		        midNum =     data.substring(29,32)+"."+data.substring(32,33);
		        granNum =    data.substring(33,36)+"."+data.substring(36,37);
		        lymphPer =   data.substring(37,39)+"."+data.substring(39,40);
		        midPer =     data.substring(40,42)+"."+data.substring(42,43);
		        granPer =    data.substring(43,45)+"."+data.substring(45,46);
	
		        rbc =        data.substring(46,48)+"."+data.substring(48,50);
		        hgb =        data.substring(50,52)+"."+data.substring(52,53);
		        rdwCvPer =   data.substring(65,67)+"."+data.substring(67,68);
		        hctPer =     data.substring(68,70)+"."+data.substring(70,71);
		        plt =        data.substring(72,75);
		        mpv =        data.substring(75,77)+"."+data.substring(77,78);
	
		        rdwSd =      data.substring(84,87)+"."+data.substring(87,88);
	    	}
	    }

	    public String getId()
	    {
	        return this.id;
	    }

	    public String getWbc()
	    {
	        return this.wbc;
	    }

	    public String getLymphNum()
	    {
	        return this.lymphNum;
	    }

	    public String getMidNum()
	    {
	        return this.midNum;
	    }

	    public String getGranNum()
	    {
	        return this.granNum;
	    }
	    
	    public String getLymphPer()
	    {
	        return this.lymphPer;
	    }

	    public String getMidPer()
	    {
	        return this.midPer;
	    }

	    public String getGranPer()
	    {
	        return this.granPer;
	    }

	    public String getRbc()
	    {
	        return this.rbc;
	    }

	    public String getHgb()
	    {
	        return this.hgb;
	    }

	    public String getMchc()
	    {
	        return this.mchc;
	    }

	    public String getMcv()
	    {
	        return this.mcv;
	    }

	    public String getMch()
	    {
	        return this.mch;
	    }
	    
	    public String getRdwCvPer()
	    {
	        return this.rdwCvPer;
	    }

	    public String getHctPer()
	    {
	        return this.hctPer;
	    }

	    public String getPlt()
	    {
	        return this.plt;
	    }

	    public String getMpv()
	    {
	        return this.mpv;
	    }

	    public String getPdw()
	    {
	        return this.pdw;
	    }

	    public String getPctPer()
	    {
	        return this.pctPer;
	    }

	    public String getRdwSd()
	    {
	        return this.rdwSd;
	    }
	}
}
