/*
 * Turns the port text, made of two-digit hexadecimal codes, into result values and writes them to
 * the exams of the matching request. dataChanged splits the text into lines and fields, decodes
 * each field, and stores it in the shared resultados map under the type that
 * TiposResultados.getTipo gives for its position. It then hands the map to parseRecord.
 * parseRecord cuts the sample ID into fil, req and rec codes and checks them, then finds the exam
 * and updates every exam of the request with the named values from getDados. Any exception on this
 * path ends in the catch of dataChanged, which shows the error on the Swing event thread.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mek6500jexa;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Classe para tratamento dos eventos (Listeners) 
 * da interface.
 */
public class InterfaceListener extends AbstractInterfaceamentoListener
                                  
{

    /**
     * Kept for the life of the listener and filled in place by each line of the input. Every value
     * is reset to "" at the start of each line, so a field missing from a new message stays empty.
     */
    private HashMap<TiposResultados, String> resultados = new HashMap<TiposResultados, String>();
    /**
     * Rebuilt by each getDados call; holds the named values that parseRecord passes to
     * atualizarDadosExame.
     */
    private HashMap<String, Object> dados = new HashMap<String, Object>();
    /**
     * Construtor padrao
     */
    public InterfaceListener()
    {
       // All twenty keys are created here because the reset loop in dataChanged only walks
       // existing entries, so a field absent from a short line reads as "" rather than null.
       resultados.put(TiposResultados.ID, "");
       resultados.put(TiposResultados.WBC, "");
       resultados.put(TiposResultados.LYP, "");
       resultados.put(TiposResultados.MOP, "");
       resultados.put(TiposResultados.EOP, "");
       resultados.put(TiposResultados.GRP, "");
       resultados.put(TiposResultados.LY, "");
       resultados.put(TiposResultados.MO, "");
       resultados.put(TiposResultados.EO, "");
       resultados.put(TiposResultados.GR, "");
       resultados.put(TiposResultados.RBC, "");
       resultados.put(TiposResultados.HGB, "");
       resultados.put(TiposResultados.HCT, "");
       resultados.put(TiposResultados.MCV, "");
       resultados.put(TiposResultados.MCH, "");
       resultados.put(TiposResultados.MCHC, "");
       resultados.put(TiposResultados.PLT, "");
       resultados.put(TiposResultados.PCT, "");
       resultados.put(TiposResultados.MPV, "");
       resultados.put(TiposResultados.PDW, "");
    }

    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener#fcTimedOut(java.util.EventObject)
     */
    @Override
    public void fcTimedOut(EventObject e) throws Exception
    {
        // A port timeout is handled by setIdle alone, with no parsing or database work.
        setIdle();
    }

    /* (non-Javadoc)
     * @see evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener#dataChanged()
     */
    @Override
    public void dataChanged()
    {
        try
        {
            String message = getPortaCOM().getInputString(); 
            StringBuilder builder = new StringBuilder();
            
            // Spaces are removed first so that the "0D0A" and "0D" separators and the
            // two-character pairs line up; for example "31 32 0D" becomes "31320D".
            message = message.replaceAll(" ", "");
            // Lines are split on the CR LF pair before fields are split on "0D"; in the other
            // order every line end would leave a stray "0A" at the start of the next field.
            String[] sep = message.split("0D0A");
            for(String linha: sep){
                for (Map.Entry<TiposResultados, String> entrada : resultados.entrySet()) {
                    entrada.setValue("");
                }
                String[] quebra = linha.split("0D");
                // The field index o selects the result type, with 0 as the sample ID. It restarts
                // at 0 on every line, and every value is reset to "" first, so the values come
                // from the last line alone. An index above 19 gives a null key, which HashMap
                // accepts and nothing reads.
                for (int o=0; o < quebra.length; o++) {
                    String resultado = quebra[o];
                        // One builder serves every field, so it is emptied before each field is
                        // decoded.
                        builder.delete(0, builder.length());
                        // Reads two characters at a time as one code; "3132" gives the pairs 31
                        // and 32, each appended as one character.
                        for (int i = 0; i < resultado.trim().length(); i += 2){
                              // Guards odd-length fields: a last lone character is dropped, so a
                              // field of just "3" decodes to an empty value.
                              if(resultado.trim().length() >= i + 2){
                                  String s = resultado.trim().substring(i, i + 2);
                                  // A pair that is not hexadecimal throws NumberFormatException,
                                  // which skips parseRecord and goes straight to the catch below.
                                  int n = Integer.valueOf(s.trim(), 16);
                                  builder.append( (char) n );
                              }
                        }  
                        String valor = builder.toString().trim();
                        // Decimal points become commas and a leading comma gets a zero: "7.5"
                        // becomes "7,5" and ".21" becomes "0,21".
                        if(valor.contains(".")){
                            valor = valor.replace(".", ",");
                            if (valor.startsWith(",")) {
                                valor = "0" + valor;
                            }
                        }
                        resultados.put(TiposResultados.getTipo(o), valor);
                }
            }
            // Runs once per dataChanged call, not once per line.
            parseRecord(resultados);
        }
        catch (final Exception ex){
            // The error dialog and the status message are queued on the event dispatch thread with
            // invokeLater instead of running on the calling thread.
            Runnable run = new Runnable()
            {
                @Override
                public void run()
                {
                    ErrorLogger.mostraMensagem( null, ex.getMessage(), ex.getStackTrace(), "AbstractABXInterfaceamento: evento de dados recebidos" );
                    fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);
                }
            };
            SwingUtilities.invokeLater( run );
            try
            {
                // An SQLException from Conexao.anulaSQL is ignored so the first error stays the
                // one reported.
                Conexao.anulaSQL();
            }
            catch ( SQLException e )
            {
                /*nao faz nada*/
            }
        }
    }
    
    /**
     * recebe byte utilizado no handShake
     * @param c char recebido
     */
    @Override
    public void handShakeCharReceived(char c)
    {
    }

	/**
	 * Frames end with the ASCII ETX control character, 0x03.
	 */
	@Override
	public String getMsgEnd() {
		return String.valueOf((char) 0x03);
	}

	/**
	 * Frames start with the ASCII STX control character, 0x02.
	 */
	@Override
	public String getMsgStart() {
		return String.valueOf((char) 0x02);
	}
	
	/**
	 * Parsing for this listener happens in dataChanged and parseRecord; this method returns an
	 * empty string.
	 */
	@Override
	public String parse(String message) {
		return "";
	}
	
	/**
	 * Exceptions propagate to dataChanged for reporting; an ID shorter than the configured digit
	 * counts makes substring throw StringIndexOutOfBoundsException that way.
	 */
	protected void parseRecord(HashMap<TiposResultados, String> resultados)
	throws Exception
	{
	     String codRequisicao = resultados.get(TiposResultados.ID);
	     if(codRequisicao != null){
    		int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
                                                               + ParametrosGerais.getDigitosTuboTubo();
    	    String req_codigo = codRequisicao;
    		String dadoCabecalho = "";
    		String alternativo = "CBC+DIFF"; 
    		// With 2 fil digits and 8 req digits, the ID "012345678910" gives fil "01", req
    		// "23456789" and rec "10"; rec takes everything after fil and req.
    		String fil_codigo = req_codigo.substring( 0, ParametrosGerais.getDigitosTuboFilial() );
    		String rec_codigo = req_codigo.substring( ParametrosGerais.getDigitosTuboFilial() +
                                                      ParametrosGerais.getDigitosTuboRequisicao() );
            req_codigo = req_codigo.substring( ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() );
    		// A non-numeric part rejects the sample with a message and no results are written.
    		if ( !Funcoes.isNumeric( fil_codigo ) || !Funcoes.isNumeric( req_codigo ) || !Funcoes.isNumeric( rec_codigo ) )
            {
                fireExcecaoEncontrada( String.format( "Código da amostra fora do padrão %s %s %s ", fil_codigo, req_codigo, rec_codigo ) );
    
                return;
            }
            
    		String int_codigo = "";
    
            Map<String, Object> dados = getDados(resultados );
    
            // int_codigo is derived from the three codes and the fixed alternativo; the message
            // below shows -1 when it is null.
            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, alternativo);
            if (dados == null) {
                fireExcecaoEncontrada("Tipo do resultado "+
                                            "recebido não existe ou não interfaceado");

                return;
            }
    
            // Only the existence of this exam is checked; the values go to every exam that
            // BDUtil.getReqExamesMultGuia returns for the same codes.
            ExameMaterial exame = getReqExameLIS( fil_codigo, int_codigo, req_codigo, rec_codigo, alternativo );
            if ( exame == null )
            {
                fireExcecaoEncontrada( fil_codigo+" "+req_codigo + " "+rec_codigo+" - "+"Exame não existe ou não esta interfaceado "+
                        "(int: "+( int_codigo==null?"-1":int_codigo )+", type: "+")");    
    
                return;
            }
    
    		// Both statements are shared by every atualizarDadosExame call and closed together at
    		// the end.
    		Statement st = Conexao.getStatement();
    		Statement st2 = Conexao.getStatement();
    
    		List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);    
    		// Every returned exam receives the same dados map, so one message fills all of them.
    		for (BDExame e: exames) {
    		    atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, e.getExame(), e.getMaterial(), int_codigo, dados  , null );
    		}
    		fireAtualizarTabela();
    		// Conexao.arquivaSQL runs only after the loop has updated every exam and before the
    		// statements are closed.
    		Conexao.arquivaSQL();
    		Conexao.fecharStatement(st, st2);
	     }
	}
	
	
	/**
	 * Maps result types to named keys; neutrofilo_percentual, basofilos_percentual,
	 * basofilos_contagem and rdw_cv are always "", and GR is not copied.
	 */
	private Map<String, Object> getDados(HashMap<TiposResultados, String> res) {
        // The field is replaced rather than cleared, so a map returned earlier keeps its values.
        dados = new HashMap<String, Object>();
        dados.put("leucocitos", res.get(TiposResultados.WBC));            
        dados.put("neutrofilo_percentual", "");
        dados.put("linfocitos_tipicos_percentual", res.get(TiposResultados.LYP));
        dados.put("monocitos_percentual", res.get(TiposResultados.MOP));
        dados.put("eosinofilos_percentual", res.get(TiposResultados.EOP));
        dados.put("basofilos_percentual", "");
        dados.put("granulocitos_percentual", res.get(TiposResultados.GRP));
        
        dados.put("linfocitos_tipicos_contagem", res.get(TiposResultados.LY));
        dados.put("monocitos_contagem", res.get(TiposResultados.MO));
        dados.put("eosinofilos_contagem", res.get(TiposResultados.EO));
        dados.put("basofilos_contagem", "");
        dados.put("hemacias", res.get(TiposResultados.RBC));
        dados.put("hgb", res.get(TiposResultados.HGB));
        dados.put("hct", res.get(TiposResultados.HCT));
        dados.put("vcm", res.get(TiposResultados.MCV));
        dados.put("hcm", res.get(TiposResultados.MCH));
        dados.put("chcm", res.get(TiposResultados.MCHC));
        dados.put("rdw_cv", "");
        dados.put("plaquetas", res.get(TiposResultados.PLT));
        dados.put("pct", res.get(TiposResultados.PCT));
        dados.put("vpm", res.get(TiposResultados.MPV));
        dados.put("pdw", res.get(TiposResultados.PDW));  
        return dados;
    }

	@Override
	public void teste(){
	    // Builds a sample frame by hand for manual testing, with the typed code as field 0, the
	    // sample ID.
	    String codigoRequisicao = JOptionPane.showInputDialog("Informe a requisição: ");
        StringBuilder buf = new StringBuilder();
        char[] hexa = codigoRequisicao.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char c: hexa) {
            // The %H format prints the Character's hash code, its char value, in uppercase
            // hexadecimal; '1' gives "31".
            String hexCode = String.format("%H", Character.valueOf(c));
            builder.append(hexCode);
        }
        // The frame opens with a header line ending in "0D 0A", so the ID and results form the
        // second line, the one dataChanged keeps.
        buf.append("2");
        buf.append("30 36 2F 20 31 2F 33 31 0D 0A");
        buf.append(builder.toString()).append("0D");
        // Nineteen fields follow, one per type from WBC to PDW, each ended by "0D"; dataChanged
        // strips the spaces inside them.
        buf.append("20 37 2E 35 20 20 0D");
	    buf.append("33 30 2E 35 20 20 0D");
	    buf.append("20 35 2E 30 20 20 0D");
	    buf.append("20 37 2E 33 20 20 0D");
	    buf.append("36 34 2E 35 20 20 0D");
	    buf.append("20 32 2E 33 20 20 0D");
	    buf.append("20 20 2E 34 20 20 0D");
	    buf.append("20 20 30 39 20 20 0D");
	    buf.append("20 20 36 31 20 20 0D");
	    buf.append("20 34 2E 34 35 20 0D");
	    buf.append("31 33 2E 36 20 20 0D");
	    buf.append("34 30 2E 32 20 20 0D");
	    buf.append("39 30 2E 31 20 20 0D");
	    buf.append("33 30 2E 36 20 20 0D");
	    buf.append("33 33 2E 38 20 20 0D");
	    buf.append("32 37 2E 33 20 20 0D");
	    buf.append("20 20 2E 32 31 20 0D");
	    buf.append("20 37 2E 36 20 20 0D");
	    buf.append("31 37 2E 39 20 20 0D");
	    // The closing "3" is a one-character field, so it decodes to an empty value.
	    buf.append("3");
	    getPortaCOM().read(buf.toString(), buf.toString().length());
	}

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
        // Returns null for every request.
        return null;
    }
}
