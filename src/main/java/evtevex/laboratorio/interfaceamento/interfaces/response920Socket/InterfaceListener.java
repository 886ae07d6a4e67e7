/*
 * Drives the Response 920 link over a socket port, using the response920 listener's handshake and
 * framing rules plus a keep-alive. A Swing timer sends ENQ while the link is quiet. The heartbit
 * flag, shared by the timer, fcTimedOut and handShakeCharReceived, makes sure only one keep-alive
 * is outstanding at a time. parse checks and strips each received block and joins frames that were
 * split mid-record. It buffers records in rx_list and passes each group that ends with a
 * termination record to parseRes. parseRes replays the group through a new RecordParser, which
 * writes the results.
 */
package evtevex.laboratorio.interfaceamento.interfaces.response920Socket;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

/**
 * Installs this package's RecordParser in the superclass and adds the keep-alive timer; the timer
 * runs from construction until encerrar.
 */
public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.response920.InterfaceListener{

   /**
    * Keep-alive timer, first every 10000 ms; after the device ACKs a keep-alive ENQ it is switched
    * to 3*60000 ms, three minutes.
    */
   private Timer porta = null;
   /**
    * True from the moment a keep-alive ENQ is written until an ACK, an EOT or a frame timeout
    * clears it; while it is true the timer sends nothing more.
    */
   private boolean heartbit = false;
   
   public InterfaceListener(){
       super();
       // The parser needs the listener so that its record handlers can reach this object.
       RecordParser record = new RecordParser();
       record.setInterfaceASTMListener(this);
       super.setASTMRecordParser(record);
       // envia ENQ periodicamente para manter a conexao ativa
       porta = new Timer(10000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               // Sends only when a port is set and the link is either idle or receiving; it is
               // skipped only while transmitting without receiving.
               if((getPortaCOM() != null && !isTX() && !isRX()) || (getPortaCOM() != null && isRX())){
                   try{
                       if(!heartbit){
                          // The line is marked as transmitting before the ENQ goes out, so the
                          // device's answer is handled as a reply to our own enquiry.
                          setTX(TIME_TX);
                          getPortaCOM().write(String.valueOf(ENQ));
                           // If write throws, heartbit stays false and the next tick tries again.
                           heartbit = true;
                       }
                   }
                   catch(Exception ep){
                   }
               }
            }
       });
       porta.start();    
   }

    /**
     * A frame timeout also ends an unanswered keep-alive, so the timer may send a new ENQ.
     */
    @Override
    public void fcTimedOut(EventObject e) {
        super.fcTimedOut(e);
        if(heartbit){
           heartbit = false;
        }
    }

   
    @Override
    public void handShakeCharReceived(char c) {
        try{
           switch(c){
               // fim da transmissao sendo recebida
               case EOT:{
                    // An EOT from the device ends any pending keep-alive before the normal
                    // end-of-transmission handling.
                    if(heartbit){
                        heartbit = false;
                    }
                    tratarEndOfTX();
                    break;
               }
               // enquiry
               case ENQ:{
                    // The device's ENQ is accepted only when we are not transmitting and either no
                    // request is queued or our NAKs have reached MAX_TENTATIVAS_RX. Example: with
                    // requests queued and rx_counter at 0, the device gets a NAK and rx_counter
                    // becomes 1; once the limit is reached, the next ENQ is accepted and the
                    // counter is reset.
                    if(!isTX() && (tx_list.size() <= 0 || rx_counter >= MAX_TENTATIVAS_RX)){
                       rx_counter = 0;
                       tratarEnquiry();
                   }
                   else{
                      // negative ack
                      getPortaCOM().write(String.valueOf(NAK));
                      rx_counter++;
                   }
                   break;
               }
               // acknowledge
               case ACK:{
                   // An ACK while a keep-alive is pending means the device answered it, so the
                   // session is closed with EOT and the link goes idle. Stopping and restarting
                   // the timer makes the longer delay count from now. tratarAcknowledge still runs
                   // afterwards.
                   if(heartbit){
                       getPortaCOM().write(String.valueOf(EOT));
                       setIdle();
                       heartbit = false;
                       porta.stop();
                       porta.setDelay(3*60000);
                       porta.start();
                   }
                   tratarAcknowledge();
                   break;
               }
               // negative acknowledge
               case NAK:{
                   tratarNegativeAck();
                   break;
               }
               default:{
                    caracterNaoEsperado();
                    break;
               }
           }
        }
        catch(Exception ex){
          ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: evento de caracter de handshake recebido");
          fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(), 1, 5000);
          if(tx_list.size() > 0){
             limpaDadosRequisicao();
          }
          setIdle();
       }
        
     }

    /**
     * Returns "" when a block is processed or when more frames are awaited; otherwise it returns
     * the error text to show.
     */
    @Override
    public String parse(String message) {
        try{
            String checksum = null;
            String termination = null;
            int stx_index = message.indexOf(getMsgStart());
            // A block needs the start character and more than five characters; any bytes before
            // the start character are discarded.
            if(stx_index < 0 || message.length() <= 5){
               return "Erro no bloco enviado pelo equipamento";
            }
            else if(stx_index > 0){
               message = message.substring(stx_index);
            }
            else if(stx_index < 0){
                return "Erro no bloco enviado pelo equipamento";
            }
            // tira STX e os dois caracteres finais
            message = message.substring(1,message.length() - 2);
            checksum = message.substring(message.length() - 2);
            termination = message.substring(message.length() - 3,message.length() - 2);
            // tira CRC
            message = message.substring(0,message.length() - 2);
                // The checksum covers the text together with its frame terminator, which is still
                // at the end of message here.
                if(checkCRC(message,checksum)){

                    // este dado eh uma parte de um dado anterior	
                    if(middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()){	
                        String anterior = rx_list.get(rx_list.getUltimoInserido());	
                        message = anterior.substring(0, anterior.length() - 1) + message.substring(1);	
                        rx_list.remove(rx_list.getUltimoInserido());	
                    }	
                    middleFrame = false;

                   // separa os records recebidos	
                   for(String msg : message.split(String.valueOf(CR))){	
                       // Only pieces longer than one character that contain '|' are kept, so a
                       // lone terminator left after the last CR is dropped.
                       if(msg.length() > 1 && msg.contains("|")){	
                         // separa os resultados recebidos	

                         rx_list.add(msg);	
                       }	
                   }	

                      // se o record estah incompleto ou excedeu o limite da mensagem, entao continua recebendo dados e nao processa a mensagem	
                      if(termination.equalsIgnoreCase(getMiddleFrameEnd())){	
                           middleFrame = true;	
                           return "";	
                      }	

                   // remove os dados duplicados	
                   rx_list = (MemoryList) ListUtil.removeItemIgual(rx_list);	

                   // Records are gathered in order until a termination record and then handed over
                   // as one message. Records with no recognised type are dropped, and anything
                   // after the last termination record in the buffer is discarded when rx_list has
                   // been emptied.
                   List<String> msgResultado = new ArrayList<>();	
                   while (!rx_list.isEmpty()) {	
                       String s = rx_list.remove(0);	
                       String record = s.substring(0, s.length()-1);	
                       String record_type = ASTMStandard.getRecordTypeIdentifier(record);	
                       if (record_type != null) {	

                           if (record_type.equals(ASTMStandard.RECORD_TYPE_TERMINATION))   {
                                   msgResultado.add(s);	
                                   // A copy is passed on because msgResultado is cleared for the
                                   // next message.
                                   List<String> resultado = new ArrayList<>(msgResultado);	
                                   parseRes(resultado);	
                                   msgResultado.clear();
                           }
                           else{
                                   msgResultado.add(s);		
                             }	
                       }
                  }		

                   Conexao.arquivaSQL();
                   RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
                   return "";
                }
                else{

                   // A checksum mismatch discards every buffered record, including parts kept from
                   // earlier middle frames.
                   rx_list.clear();
                   return "Erro ao receber bloco de dados: CRC incompatível!";
                }
        }
        catch(Exception ex){
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse");
            rx_list.clear();
            interromperTimer();
            setIdle();
            try{
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            }
            catch(java.sql.SQLException ep){
                ErrorLogger.mostraMensagem(null, ep.getMessage(), ep.getStackTrace(), "AbstractASTMInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
    }	

    /**
     * A fresh parser is used for each message, and one map is threaded through recordFound so that
     * the codes set by an order record are there for the result records that follow it.
     */
    private synchronized void parseRes(List<String> resultado) throws Exception{	
             RecordParser recordParser = new RecordParser();	
             recordParser.setInterfaceASTMListener(this);	
             Map<String, Object> exameAtual = new HashMap<>();	
             boolean isOrdem = false;
             for (String s : resultado) {	
                  exameAtual = recordParser.recordFound(s, exameAtual);	
             }	
        Conexao.arquivaSQL();	
        RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);	
    }

    /**
     * Stops the keep-alive timer so that no ENQ is written after shutdown.
     */
    @Override
    protected void encerrar() {
        if(porta != null)
            porta.stop();
    }

    @Override
    public void setPortaCOM(AbstractPort portaCOM) {
       if(portaCOM instanceof PortaSocketServer){
          ((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
       }
       super.setPortaCOM(portaCOM);
    }


    /**
     * Builds a sample result message with control characters written as bracketed names such as
     * [STX] and [CR]. It passes the message through equipamento.arruma and then feeds it to parse.
     */
    @Override
    public void teste(){
       StringBuilder bf = new StringBuilder();
       bf.append("[STX]1H|\\^&||||||||||P|E[SP]1394-97|20170524121815[CR]");
       bf.append("P|1|00067276|||FULANO[SP]TESTE|||M||||||||0|0[CR]");
       bf.append("O|1|010006727604||^^^CREA\\^^^UREA\\^^^GLUC\\^^^HDLC|||||||||||SERUM[CR]");
       bf.append("R|2|^^^CREA|1.58|mg/dL|^DEFAULT|A|N|F||||20170524120905[CR]");
       bf.append("C|1|I|Instrument[SP]Flag[SP]A,HH[CR]");
       bf.append("R|3|^^^UREA|75.3|mg/dL|^DEFAULT|A|N|F||||20170524120923[CR]");
       bf.append("C|1|I|Instrument[SP]Flag[SP]A,HH[CR]");
       bf.append("R|1|^^^GLUC|103.1|mg/dL|^DEFAULT|H|N|F||||20170524111009[CR]");
       bf.append("C|1|I|Instrument[SP]Flag[SP]H[CR]");
       bf.append("R|4|^^^HDLC|43.0|mg/dL|^DEFAULT|N|N|F||||20170524115757[CR]");
       bf.append("C|1|I|Instrument[SP]Flag[SP]N[CR]");
       bf.append("L|1|N[CR]");
       bf.append("[ETX]53[LINE]");
       parse(equipamento.arruma(bf.toString()));
    }
   
   
}
