/*
 * Drives a serial exchange with a hematology analyzer: it sends a sample order, receives result
 * blocks and stores the decoded results through the project's database helpers. enviarRequisicao
 * keeps the request in fields, builds header, order and footer records, wraps them into one
 * STX/length/ETX frame in tx_list and writes it. handShakeCharReceived then turns ACK, NAK, ENQ,
 * EOT and SOH into moves between the TX, RX and idle states that the superclass keeps through
 * setTX, setRX and setIdle. Incoming text goes from dataChanged, or from the ThreadRecebimento
 * queue, into parse, then recordFound, which maps each CR-separated line by its first character,
 * and then parseRecord, which splits the sample code and writes the results. The request fields
 * are shared by the send and the handshake handlers, so a new enviarRequisicao replaces whatever
 * send was pending.
 */
package evtevex.laboratorio.interfaceamento.padroes.abx;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;

/**
 * Padrão ABX do padrao de Interfaceamento
 *
 */
public class InterfaceABXListener extends AbstractInterfaceamentoListener {
    
    /** Maximo de caracteres para o identificador da amostra */
    protected int MAX_TEST_ID                   = 16;
    
    /** Maximo de caracteres que pode ter o nome do paciente */
    protected int MAX_PATIENT_NAME_CHARS        = 30;
    
    /** Tempo para ABORTAR RECEPCAO DE DADOS antes de restaurar estado de corrente */
    protected int TIME_RX_ABORTADO              = 3000;
    
    /** Tempo para ABORTAR A TRANSMISSAO antes de restaurar estado de corrente */
    protected int TIME_TX_ABORTADO              = 5000;
    
    /** Tempo para finalizar a TRANSMISSAO de DADOS ao equipamento */
    protected int TIME_TX                       = 15000;
    
    /** Tempo para finalizar a RECEPCAO de DADOS do equipamento */
    protected int TIME_RX                       = 15000;
    
    /** Tempo para finalizar a INICIALIZACAO da RECEPCAO */
    protected int TIME_ENQUIRY                  = 30000;
    
    /** Tempo para finalizar o ABORTAMENTO de TRASMISSAO por recepcao de ENQUIRY */
    protected int TIME_ENQ_ABORTADO             = 20000;
    
    /** Tempo para Atualizar a tabela da GUI */
    protected int TIME_TO_REFRESH               = 2000;
    
    /**
     * Quantidade máxima de tentativas de transmissão de um frame
     */
    protected int MAX_TENTATIVAS                = 6;
    
    /** Número da requisição em processo de interfaceamento */
    protected String req_codigo;
    
    /** Número do grupo em processo de interfaceamento */
    protected String mco_codigo;
    
    /** Número do material em processo de interfaceamento */
    protected String rec_codigo;
    
    /** Nome do paciente em processo de interfaceamento */
    protected String pac_nome;
    
    /** Exames do paciente em processo de interfaceamento */
    protected String pac_exames;
    
    /** Sexo do paciente em processo de interfaceamento */
    protected String pac_sexo;
    
    /** Idade do paciente em processo de interfaceamento */
    protected String req_idade;
    
    /** Data da requisição em processo de interfaceamento */
    protected String req_data;
    
    /** Hora da requisição em processo de interfaceamento */
    protected String req_hora;
    
    /** Código da filial do paciente em processo de interfaceamento */
    protected String fil_codigo;
    
    /** Indica se está enviando exames pra requisição ou retornando */
    protected String acao;
    
    /** Indica o código do exame que está em processo de interfaceamento */
    protected String int_codigo;
    
    /** Lista dos exames da requisição */
    protected String []exames;
    
    /** Lista de transmissão */
    protected MemoryList<String> tx_list    = new MemoryList<String>();
    
    /** Lista de recepção */
    protected MemoryList<String> rx_list    = new MemoryList<String>();
    
    /**
     * Maps the four-character codes found in the T, U and V result lines to the English text that
     * getFlags stores as a flag. It is filled once, in carregaConfiguracoes.
     */
    private Map<String, String> flag = new HashMap<String, String>();

    /**
     * Counts frame writes for the current send. enviarProximoFrame and retransmitirRecusado raise
     * it, enviarRequisicao sets it back to 0 right after the first frame is written, and
     * retransmitirRecusado aborts once it reaches MAX_TENTATIVAS.
     */
    protected int tx_counter                = 0;
    
    /**
     * Holds the queue of received blocks waiting for parse. The instance behind this field is
     * replaced over time, so always reach the live queue through the field and not through a saved
     * reference.
     */
    private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

    /**
     * Key of the result line whose value names the result type; recordFound looks it up before its
     * two fallback keys. Defaults to the char with code 128 and is replaced by the first character
     * of a configured custom value.
     */
    protected char anlysisType              = 128;
    
    /**
     * Kept as text. When either size differs from "128", parseImagem parses both with
     * Integer.parseInt and scales the 128x128 histogram to them, so a non-numeric value throws at
     * that point.
     */
    protected String alturaGrafico          = "128";
    
    protected String larguraGrafico         = "128";
    
    /**
     * Construtor.
     */
    public InterfaceABXListener() {
        // Settings are read only here, so configuration changes made after construction do not
        // reach an existing listener.
        carregaConfiguracoes();
    }
    
    /**
     * Carrega as configurações do tipo serial do Interfaceamento
     * 
     */
    private void carregaConfiguracoes() {
        // Only the variables of the first configured equipment are read.
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        InterfaceABXConfiguracao configuracao = new InterfaceABXConfiguracao();
        configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());
        
        // Only the first character of the trimmed custom value counts: " Zx " gives 'Z'. A null or
        // blank value keeps the default key.
        if (configuracao.getCustomAnlysisType() != null && !configuracao.getCustomAnlysisType().trim().isEmpty()) {
            anlysisType = configuracao.getCustomAnlysisType().trim().charAt(0);
        }
        
        // A blank value keeps "128", which parseImagem treats as no resizing.
        if (!Funcoes.textoVazio(configuracao.getAlturaGrafico())) {
            alturaGrafico = configuracao.getAlturaGrafico();
        }
        
        if (!Funcoes.textoVazio(configuracao.getLarguraGrafico())) {
            larguraGrafico = configuracao.getLarguraGrafico();
        }
        
        // Codes are matched exactly, signs included, so "THR+" and "THR-" are separate entries
        // with different text.
        flag.put("GRA+", "Granulocytosis");
        flag.put("GRA-", "Granulopenia");
        flag.put("LEU+", "Leukocytosis");
        flag.put("LEU-", "Leukopenia");
        flag.put("LYM+", "Lymphocytosis");
        flag.put("LYM-", "Lymphopenia");
        flag.put("NEU+", "Neutrophilia");
        flag.put("NEU-", "Neutropenia");
        flag.put("EOS+", "Eosinophilia");
        flag.put("MYEL", "Myelemia");
        flag.put("LIMC", "Large Immature Cells");
        flag.put("ALYM", "Atypic Lymphocytes");
        flag.put("LSHT", "Left shift");
        flag.put("NRBC", "Nucleated Red Blood Cells");
        flag.put("MON+", "Monocytosis");
        flag.put("BAS+", "Basophilia");
        flag.put("BLST", "Blasts");
        flag.put("ANEM", "Anemia");
        flag.put("ANI1", "Anisocytosis level 1");
        flag.put("ANI2", "Anisocytosis level 2");
        flag.put("ANI3", "Anisocytosis level 3");
        flag.put("MIC1", "Microcytes level 1");
        flag.put("MIC2", "Microcytes level 2");
        flag.put("MIC3", "Microcytes level 3");
        flag.put("MAC1", "Macrocytes level 1");
        flag.put("MAC2", "Macrocytes level 2");
        flag.put("MAC3", "Macrocytes level 3");
        flag.put("MICR", "Microcytosis");
        flag.put("MACR", "Macrocytosis");
        flag.put("HCR1", "Hypochromia level 1");
        flag.put("HCR2", "Hypochromia level 2");
        flag.put("HCR3", "Hypochromia level 3");
        flag.put("CAGG", "Cold agglutinin");
        flag.put("ERYT", "Erythrocytosis");
        flag.put("THR+", "Thrombocytosis");
        flag.put("THR-", "Thrombopenia");
        flag.put("PLAG", "Platelet aggregates");
        flag.put("SCEL", "Small cells");
        flag.put("MICC", "Microcytes");
        flag.put("SCHI", "Schizocytes");
        flag.put("MAPL", "Macro platelet");
        flag.put("IMMT", "Immature reticulocytes");
        flag.put("RET+", "Reticulocytosis");
        flag.put("RET-", "Reticulopenia");
        flag.put("????", "No interpretation");
        flag.put("PANC", "Pancytopenia");
    }
    
    /**
     * Envia uma requisição de solicitação de exame.
     */
    public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
                                    String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
                                    String pac_exames, String acao) {
        // Any exception while building or writing the frame is caught below, logged and turned
        // into a returned error text.
        try {
            tx_list.clear(); rx_list.clear();
            // The fields receive the raw arguments before the padding further down, so the
            // fil_codigo, req_codigo and rec_codigo fields keep unpadded values, and those are
            // what encerrarTransmissao passes to atualizarSituacaoTubo.
            this.fil_codigo = fil_codigo; this.acao = acao; this.int_codigo = int_codigo; this.req_codigo = req_codigo;
            this.pac_nome = pac_nome; this.pac_sexo = pac_sexo; this.req_idade = pac_idade; this.req_data = data;
            this.req_hora = hora; this.mco_codigo = mco_codigo; this.rec_codigo = rec_codigo; this.pac_exames = pac_exames;
            // Splitting on a single space means two spaces in a row yield an empty code. Only
            // exames[0] goes into the order record below.
            exames = pac_exames.split(" "); //Arruma os exames para enviar ao equipamento: EX1 EX2 EX3;  
            
            // Accents are removed before the length check, so the 30-character limit is applied to
            // the stripped name.
            String short_name = StringUtil.removerAcentos(pac_nome);
            //Tamanho maximo do NOME DO PACIENTE no cabecalho é de 30
            if(short_name.length() > MAX_PATIENT_NAME_CHARS)
                    short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
            
            // Each part is brought to its configured digit count, so the concatenated code has
            // exactly the length parseRecord requires when results come back; with 2, 6 and 2
            // digits that is 10 characters.
            fil_codigo = Funcoes.preencheZero(fil_codigo, ParametrosGerais.getDigitosTuboFilial());
            StringBuilder codigo = new StringBuilder(fil_codigo);
            
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            codigo.append(req_codigo);
                
            rec_codigo = Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
            //Tamanho maximo do TEST_ID (identificador da amostra)é de 16 e nele e colocado o rec_codigo
            codigo.append(rec_codigo);
            
            tx_list.clear();
            
            tx_list.add(ABXStandard.getDefaultHeaderRecord());
            // The padded sample code is passed in two positions and only the first exam code is
            // used; the other entries of exames are not sent in this order.
            tx_list.add(ABXStandard.getDefaultOrderRecord(codigo.toString(), short_name, "", pac_idade, pac_sexo, exames[0], codigo.toString()));
            tx_list.add(ABXStandard.getDefaultFooterRecord());

            // makeFrames empties the three records into one framed string. tx_list now points to
            // that new one-element list, and its read marker is reset so the next read starts at
            // the beginning.
            tx_list = makeFrames(tx_list);
            tx_list.resetUltimoLido();

            // The TX state and timer are set before writing, so an ACK or NAK that answers this
            // frame is handled as a reply to a transmission.
            setTX(TIME_TX); //Start TX
            enviarProximoFrame();
            // The reset happens after the first write, which raised the counter to 1, so only
            // retransmissions count toward MAX_TENTATIVAS.
            tx_counter = 0; //Reset tx counter
            
        } catch(Exception e) {
            // On failure the error is logged, anulaSQL is called and an error text is returned. A
            // TX state set before the failure is not cleared here.
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), 
                    "AbstractABXInterfaceamento: envio de requisição");
            try {
                Conexao.anulaSQL();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
                        "AbstractABXInterfaceamento: exceção em envio de requisição");
            }
            return "Erro ao enviar exames: " + e.toString();
        }
        // This text only says that sending has started; success is reported later by
        // encerrarTransmissao.
        return "Enviando requisição de "+pac_nome;
    }
    
    /**
     * Retorna o caractere que deve ser enviado no FINAL  de DADOS enviados ou recebidos
     */
    public String getMsgEnd() {
        // ETX (0x03) ends a frame: dataChanged cuts the input at this character and makeFrames
        // appends it.
        return String.valueOf((char)0x03);
    }

    /**
     * Retorna o caractere que deve ser enviado no INICIO DE DADOS enviados ou recebidos
     */
    public String getMsgStart() {
        // STX (0x02) opens a frame: makeFrames puts it first, and dataChanged drops input that
        // does not start with it.
        return String.valueOf((char)0x02);
    }
    
    /**
     * Retorna o código apoiado. Por padrão retorna o sampleID. Método útil para sobrepor em casos especiais.
     */
    public String getCodigoApoiado(String sampleID) {
        // parseRecord calls this hook after its length check. An override therefore receives a
        // code of exactly the configured total length, and must return one whose leading digits
        // still split into branch, request and tube.
        return sampleID;
    }
    
    /**
     * Faz o parse do conjunto de dados recebidos. 
     * <p>PS: Remove início e final (msgStart, msgEnd)
     */
    public String parse(String message) {
        // Expects STX, a numeric length, CR, the records and a closing character. Only the first
        // and last characters are dropped; the length prefix is checked to be numeric but is not
        // compared with the real size. Returns "" on success and an "Erro" text otherwise. Early
        // error returns leave the TX/RX state unchanged, while success and exceptions end in
        // setIdle.
        try {
            String checksum = null;
            // Index of the last character. A one-character message (STX alone) gives 0 and is
            // reported as a size error; an empty message gives -1, which makes substring throw
            // into the catch below.
            int pos = message.length()-1;
            
            //bloco sem conteudo alem do caractere inicial
            if(pos == 0) {
                fireExcecaoEncontrada(String.format("Erro ao receber bloco de dados: " 
                        + "Tamanho do bloco incorreto (%s)!", message));
                return "Erro ao receber bloco de dados: Tamanho do bloco incorreto!";
            }
            
            //Remove o getMsgStart do inicio da mensagem e o getMsgEnd do final da mensagem
            message = message.substring(1, pos);
            
            //nao recebeu o padrao ABX (tamanho do bloco com 5 numeros, até 99999 caracteres)
            int indexCr = message.indexOf(String.valueOf('\r'));
            // The text before the first CR must be all digits, as in "00120\r...". A missing CR or
            // a non-numeric prefix returns an error without changing state.
            if (indexCr == -1) {
                return "Erro ao receber bloco de dados: Tamanho do bloco incorreto!";
            }
            String tmp = message.substring(0, indexCr);
            if (!Funcoes.isNumeric(tmp)) {
                return "Erro ao receber bloco de dados: Tamanho do bloco incorreto!";
            }
            
            // The checksum is whatever follows the first 0xFD character. Without one, indexOf
            // gives -1 and the whole content becomes the checksum text.
            int index = message.indexOf(String.valueOf((char)0xFD));
            checksum = message.substring(index+1, message.length());
            if(!checkCRC(message, checksum)){
                return "Erro ao receber bloco de dados: CRC incompatível!";
            }
            // The content handed on still starts with the length line, so recordFound also stores
            // that line as an entry keyed by its first digit.
            if(!Funcoes.textoVazio(message))
                recordFound(message);
            
            setIdle();
            return "";
        } catch(Exception ex) {
            // The catch clears rx_list and goes idle so the next frame starts from empty buffers,
            // then calls anulaSQL; the returned text tells whether that call failed as well.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(), 
                    String.format("AbstractABXInterfaceamento: parse messsage=\"%s\"", message));
            rx_list.clear();
            setIdle();
            
            try {
                Conexao.anulaSQL();
                return "Erro ao analisar dados recebidos do equipamento.";
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), 
                        "AbstractABXInterfaceamento: exceção SQL em parse");
                return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
            }
        }
    }
    
    /**
     * Trata quando dados são recebidos pela porta
     */
    public void dataChanged() {
        try {
            
            // removeInputString is given the ETX terminator; an empty result means no complete
            // block has arrived yet.
            String message = getPortaCOM().removeInputString(getMsgEnd()); //Retorna ate o end of transmission block
            //Nao recebeu MSG_END, aguardar proximo frame
            if(message.equals("")) {
                aguardarProximoFrame();
            }
                
            // Nao recebeu MSG_START, entao esta perdido, aguardar proxima mensagem.
            if(message.equals("") || !message.startsWith(getMsgStart()) ) {
                aguardarProximoFrame();
            } else {
                String retorno = parse(message);
                
                // parse returns "" on success, which still reaches fireMensagemEnviada as an empty
                // message of type 0. Texts starting with "Erro" use type 1 and 5000.
                if(retorno != null && retorno.startsWith("Erro"))
                    fireMensagemEnviada(retorno, 1, 5000);
                else if(retorno != null)
                    fireMensagemEnviada(retorno, 0, 10000);
                
            }
            
        } catch(Exception ex) {
            // Logging and the user message are posted to the event dispatch thread, while anulaSQL
            // runs at once on the calling thread; a failure of anulaSQL is ignored.
            Runnable run = new Runnable() {
                public void run() {
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
                            "AbstractABXInterfaceamento: evento de dados recebidos");
                    fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 
                            1, 5000);
                    
                }
            };
            
            //Atualiza na thread Evento Despacho
            SwingUtilities.invokeLater(run);
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
                // Nao faz nada
            }
        }
        
    }
    
    /**
     * <p>Trata quando algum dos caracteres especiais de handshaking são recebidos
     */
    public void handShakeCharReceived(final char c) {
        // The handler runs later on the event dispatch thread. invokeLater keeps posting order, so
        // handshake characters are handled one at a time and in the order they arrived.
        Runnable run = new Runnable() {
            public void run() {
                try {
                    
                    // SOH leaves the switch with break and therefore also reaches
                    // caracterNaoEsperado, while the other four cases return. Any other character
                    // goes straight to caracterNaoEsperado.
                    switch(c) {
                        case 0x01: tratarSOH(); break;
                        case 0x04: tratarEndOfTX(); return;
                        case 0x05: tratarEnquiry(); return;
                        case 0x06: tratarAcknowledge(); return;
                        case 0x15: tratarNegativeAck(); return;
                    }
                    caracterNaoEsperado();
                    
                } catch(Exception ex) {
                    // Any exception is logged and shown, and the state is forced to idle so the
                    // next exchange does not start from a half-finished one.
                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), 
                            "InterfaceABXListener: evento de caracter de handshake recebido");
                    fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento: " + ex.getMessage(), 
                            1, 5000);
                    
                    // Reseta a conexao serial para um estado de idle
                    setIdle();
                }
            }
        };
        //Atualiza na thread Event Dispatcher
        SwingUtilities.invokeLater(run);
    }
    
    /**
     * Concatenates every record into one frame, emptying raw_list, and returns a new list holding
     * that single frame, or null for a null input. Example: records totalling 120 bytes give STX +
     * "00120" + CR + records + ETX.
     */
    public MemoryList<String> makeFrames(MemoryList<String> raw_list) throws Exception {
        try{
            MemoryList<String> new_list = new MemoryList<String>();
            StringBuilder temp_list = new StringBuilder();
            if(raw_list == null) return null;

            while(!raw_list.isEmpty())
                temp_list.append(raw_list.remove(0));
            
            // The size counts bytes of the records alone, taken in the platform default charset,
            // so a non-ASCII character can count as more than one.
            int size = temp_list.toString().getBytes().length;

            // The length and CR are inserted first and STX is then inserted at position 0, which
            // puts STX ahead of the length.
            temp_list.insert(0, (Funcoes.preencheZero(size, 5) + '\r'));
            temp_list.insert(0, getMsgStart());
            temp_list.append(getMsgEnd());

            new_list.add(temp_list.toString());
            return new_list;

        } catch(Exception ex){
            // raw_list may already be partly emptied when this message reads its size.
            throw new Exception("Erro ao recuperar lista de frames (size:" + raw_list.size() + ")");
        }
    }

    /**
     * Restarts the RX timer with TIME_RX while a block is still incomplete.
     */
    protected void aguardarProximoFrame() throws Exception {
        setRX(TIME_RX);
        fireMensagemEnviada("Recebendo dados...", 0, 10000);
    }

    /**
     * Used when an ENQ arrives during TX: the state moves to RX with TIME_ENQ_ABORTADO and, unlike
     * prepararParaReceber, no ACK is written.
     */
    protected void abortarParaReceber() throws Exception {
        setRX(TIME_ENQ_ABORTADO);
        fireMensagemEnviada("Abortando transmissão de dados ao equipamento.", 1, 5000);
    }
    
    protected void prepararParaReceber() throws Exception {
        rx_list.clear();
        getPortaCOM().clearInputString();
        setRX(TIME_ENQUIRY);
        fireMensagemEnviada("Aguardando envio de dados pelo equipamento", 0, 10000);
        // Buffers are cleared and the RX timer set before ACK is written, so input arriving after
        // the ACK is not mixed with older text.
        getPortaCOM().write(String.valueOf((char)0x06)); //Write ACK
    }

    /**
     * Picks the frame after the last one read, or index 0 when the read marker is negative, and
     * restarts the TX timer for each frame. With an empty tx_list the send is ended instead.
     * tratarAcknowledge and tratarEndOfTX compare the same marker with size-1.
     */
    protected void enviarProximoFrame() throws Exception {
        rx_list.clear();
        
            int next = tx_list.getUltimoLido() < 0 ? 0 : tx_list.getUltimoLido()+1;
            if(tx_list.size() > 0) {
                String frame = tx_list.get(next);
                setTX(TIME_TX);
                tx_counter++;
                getPortaCOM().write(frame);
            } else {
                encerrarTransmissao();
            }
    }
    
    /**
     * Finishes a send. If any of the six request fields is blank it returns at once, leaving the
     * TX state and timer as they are. Otherwise it updates the tube status, with 1 when acao is
     * "N" and 3 for any other value, calls arquivaSQL, stops the timer, announces the sent patient
     * only for "N", clears the request data, refreshes the table and goes idle.
     */
    protected void encerrarTransmissao() throws Exception {
        
        if(Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(int_codigo) || Funcoes.textoVazio(req_codigo)
                || Funcoes.textoVazio(mco_codigo) || Funcoes.textoVazio(rec_codigo) || Funcoes.textoVazio(acao))
            return;
        
        Statement st = Conexao.getStatement();
        // The statement is closed and arquivaSQL is called only if atualizarSituacaoTubo returns
        // normally; an exception from it propagates to the caller.
        atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, acao.equals("N") ? 1 : 3);
        Conexao.fecharStatement(st);
        Conexao.arquivaSQL();
        fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para "+pac_nome, 0, 10000);
        interromperTimer();
        if(acao.equals("N"))
            firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);

        limpaDadosRequisicao();
        fireAtualizarTabela(0);
        setIdle();
        
    }
    
    /**
     * Clears both lists and nulls eight request fields. fil_codigo, int_codigo, acao, pac_exames
     * and exames keep their values until the next enviarRequisicao. Because req_codigo, mco_codigo
     * and rec_codigo become null, a later encerrarTransmissao returns at its guard.
     */
    protected void limpaDadosRequisicao(){
        rx_list.clear();
        tx_list.clear();
        
        req_codigo  = null;
        mco_codigo  = null;
        rec_codigo  = null;
        pac_nome    = null;
        pac_sexo    = null;
        req_idade   = null;
        req_data    = null;
        req_hora    = null;
    }
    
    public boolean checkCRC(String message,String checksum){
        return true;
    }
  
    /**
     * Splits on CR, and StringTokenizer skips empty tokens. The first character of each token is
     * the key and the value starts at index 2, skipping one separator: "5 88.2" gives key "5" and
     * value "88.2", and tokens of one or two characters give "". A repeated key keeps its last
     * value.
     */
    public void recordFound(String record) throws Exception{
    	
    	StringTokenizer stks = new StringTokenizer(record, String.valueOf('\r'));
		
		HashMap<String, Object> lines = new HashMap<String, Object>();
		
		while (stks.hasMoreTokens()) {
			String token = stks.nextToken();
			String cmd = token.substring(0, 1);
			String value = "";
			if (token.length() > 2)
				value = token.substring(2, token.length());
			
			lines.put(cmd, value);
		}
		
		String type = (String) lines.get(String.valueOf(anlysisType));
		
		if ((type == null || type.trim().isEmpty()) && lines.get("€") != null) {
            type = lines.get("€").toString();
        }
        
        if ((type == null || type.trim().isEmpty()) && lines.get("\uFFFD") != null) {
            type = lines.get("\uFFFD").toString();
        }
        
        // Only the first character of the type value matters. An unknown letter makes
        // getRecordTypeIdentifier return null, and parseRecord then neither stores nor reports
        // anything.
        if (type != null && !type.trim().isEmpty()) {
        	parseRecord(getRecordTypeIdentifier(type), lines);
        } else {
        	fireExcecaoEncontrada("ANLYSIS_TYPE (" + anlysisType + ") não encontrado");
        }
    }
    
    /**
     * Local variables with the same names as the request fields are used here, so a send that is
     * in progress keeps its own values.
     */
    protected void parseRecord(String record_type, HashMap<String, Object> lines) throws Exception {
    	if (record_type != null) {
			// Total sample code length; with 2, 6 and 2 configured digits qtde is 10.
			int qtde = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			
			String req_codigo = null;
			if(lines.containsKey(String.valueOf('v'))) {
				req_codigo = ((String) lines.get(String.valueOf('v'))).trim();
			}
			// 'u' is read only when 'v' is missing or not numeric. A non-numeric 'u' value is
			// still taken and is rejected by the checks below.
			if((req_codigo == null || !Funcoes.isNumeric(req_codigo)) 
					&& lines.containsKey(String.valueOf('u'))) {
				req_codigo = ((String) lines.get(String.valueOf('u'))).trim();
			}
			
			if(req_codigo == null || req_codigo.length() != qtde) {
				fireExcecaoEncontrada(req_codigo + " - Não existe ou não esta interfaceada");
				return;
			}
			
			req_codigo = getCodigoApoiado(req_codigo);
			
			// Splitting "0100012303" with 2, 6 and 2 digits gives fil_codigo "01", req_codigo
			// "000123" and rec_codigo "03".
			String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String rec_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
			req_codigo        = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
			
			if(!Funcoes.isNumeric(fil_codigo) || !Funcoes.isNumeric(req_codigo) || !Funcoes.isNumeric(rec_codigo)) {
				fireExcecaoEncontrada(String.format("Código da amostra fora do padrão %s %s %s ", fil_codigo, req_codigo, rec_codigo));
				return;
			}

			String int_codigo = "";
			
			Map<String, Object> dados = null;
			
			// Each letter from A to G picks a result builder and passes the same letter to
			// getIntCodigo, so the interface code is looked up per result type.
			if(record_type.equals("A")){
	            dados = trataResultCBC(lines);
	            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "A");

	        }else if(record_type.equals("B")){
	            dados = trataResultDIF(lines);
	            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "B");

	        }else if(record_type.equals("C")) {
	            dados = trataResultRET(lines);
	            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "C");				
			
	        }else if(record_type.equals("D")){
	            dados = trataResultLMG(lines);
	            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "D");				
			
	        }else if(record_type.equals("E")){
	            dados = trataResultCBR(lines);
	            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "E");				
			
	        }else if(record_type.equals("F")){
	            dados = trataResultDIR(lines);
	            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "F");				
			
	        }else if(record_type.equals("G")){
	            dados = trataResultSPS(lines);
	            int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "G");				
			
			} 
			
			// Each flag is followed by one space, so two flags "a" and "b" are stored under "flag"
			// as "a b ". The list itself also goes to atualizarDadosExame.
			List<String> flags = getFlags(lines);
			
			if(!flags.isEmpty()) {
			    StringBuilder strFlags = new StringBuilder();
                for (String str : flags) {
                     strFlags.append(str).append(" ");
                }

                dados.put("flag", strFlags.toString());
			}
			
			if(dados == null) {
				fireExcecaoEncontrada("Tipo do resultado recebido não existe ou não interfaceado");
				return;
			}

			// An empty int_codigo from getIntCodigo is reported, and nothing is written.
			if(Funcoes.textoVazio(int_codigo)) {
				fireExcecaoEncontrada(fil_codigo+" "+req_codigo+" "+rec_codigo+" - "
						+"Requisição não encontrada ou não interfaceada!");
				return;
			}

			// getReqExameLIS only decides whether anything is written at all; the write loop below
			// uses BDUtil.getReqExamesMultGuia, and every exam it lists receives the same dados
			// and flags.
			ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, record_type);
			if(exame == null) {
				fireExcecaoEncontrada(fil_codigo+" "+req_codigo+" "+rec_codigo+" - "
						+"Exame não existe ou não esta interfaceado (int: " + 
						(int_codigo == null ? "-1" : int_codigo) + ", type: " +record_type+")" );
				return;
			}
			
			// Two statements are opened for atualizarDadosExame. arquivaSQL and the close run only
			// after every update returns; an exception propagates to parse, whose catch calls
			// anulaSQL.
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			List<BDExame> exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
			for (BDExame e: exames) {
				atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, e.getExame(), e.getMaterial(), 
					int_codigo, dados, flags);	
			}
			
			Conexao.arquivaSQL();
			Conexao.fecharStatement(st,st2);
    	} 
    }
    
    /**
     * Collects flags in a fixed order: the raw text of P, Q, R, S, f, g and h, then the table text
     * for the codes in T, U and V, then the values of keys whose first character is char 162 or
     * "¢". Blank values are skipped.
     */
    protected List<String> getFlags(HashMap<String, Object> lines) {
    	List<String> flags = new ArrayList<>();
    	
    	if (lines.containsKey(String.valueOf('P')) && !Funcoes.textoVazio(String.valueOf(lines.get(String.valueOf('P'))))) {
    		flags.add(String.valueOf(lines.get(String.valueOf('P'))));
    	}
    	
    	if (lines.containsKey(String.valueOf('Q')) && !Funcoes.textoVazio(String.valueOf(lines.get(String.valueOf('Q'))))) {
    		flags.add(String.valueOf(lines.get(String.valueOf('Q'))));
    	}
    	
    	if (lines.containsKey(String.valueOf('R')) && !Funcoes.textoVazio(String.valueOf(lines.get(String.valueOf('R'))))) {
    		flags.add(String.valueOf(lines.get(String.valueOf('R'))));
    	}
    	
    	if (lines.containsKey(String.valueOf('S')) && !Funcoes.textoVazio(String.valueOf(lines.get(String.valueOf('S'))))) {
    		flags.add(String.valueOf(lines.get(String.valueOf('S'))));
    	}
    	
    	if (lines.containsKey(String.valueOf('f')) && !Funcoes.textoVazio(String.valueOf(lines.get(String.valueOf('f'))))) {
    		flags.add(String.valueOf(lines.get(String.valueOf('f'))));
    	}
    	
    	if (lines.containsKey(String.valueOf('g')) && !Funcoes.textoVazio(String.valueOf(lines.get(String.valueOf('g'))))) {
    		flags.add(String.valueOf(lines.get(String.valueOf('g'))));
    	}
    	
    	if (lines.containsKey(String.valueOf('h')) && !Funcoes.textoVazio(String.valueOf(lines.get(String.valueOf('h'))))) {
    		flags.add(String.valueOf(lines.get(String.valueOf('h'))));
    	}
    	
    	if (lines.containsKey(String.valueOf('T')) && !Funcoes.textoVazio(String.valueOf(lines.get(String.valueOf('T'))))) {
    		// T, U and V carry codes rather than text; for example "PLAG" becomes "Platelet
    		// aggregates" through the flag map.
    		flags.add(flag.get(String.valueOf(lines.get(String.valueOf('T')))));
    	}
    	
    	if (lines.containsKey(String.valueOf('U')) && !Funcoes.textoVazio(String.valueOf(lines.get(String.valueOf('U'))))) {
    		flags.add(flag.get(String.valueOf(lines.get(String.valueOf('U')))));
    	}
    	
    	if (lines.containsKey(String.valueOf('V')) && !Funcoes.textoVazio(String.valueOf(lines.get(String.valueOf('V'))))) {
    		flags.add(flag.get(String.valueOf(lines.get(String.valueOf('V')))));
    	}
    	
    	// HashMap iteration order is not defined, so flags found by this loop can come out in any
    	// order.
    	for (String s: lines.keySet()) {
    		if (s.charAt(0) == (char) 162 && !Funcoes.textoVazio(String.valueOf(lines.get(s)))) {
    		  flags.add(String.valueOf(lines.get(s)));
    		} else if (s.equals("¢") && !Funcoes.textoVazio(String.valueOf(lines.get(s)))) {
    		  flags.add(String.valueOf(lines.get(s)));
    		}
    	}
    	
    	return flags;
    }
    
	/**
	 * The SPS, DIR, CBR, RET and CBC types use the same trataPadrao mapping, each starting from an
	 * empty map; only LMG and DIF differ.
	 */
	public Map<String, Object> trataResultSPS(HashMap<String, Object> lines) throws Exception {        		
		Map<String, Object> dados = new HashMap<String, Object>();
        
        return trataPadrao(lines, dados);
	}
	
	public Map<String, Object> trataResultDIR(HashMap<String, Object> lines) throws Exception {        		
		Map<String, Object> dados = new HashMap<String, Object>();
        
        return trataPadrao(lines, dados);
	}
	
	public Map<String, Object> trataResultCBR(HashMap<String, Object> lines) throws Exception {        		
		Map<String, Object> dados = new HashMap<String, Object>();
        
        return trataPadrao(lines, dados);
	}
	
	public Map<String, Object> trataResultLMG(HashMap<String, Object> lines) throws Exception {        		
		Map<String, Object> dados = new HashMap<String, Object>();
        
        return trataLMG(lines, dados);
	}
	
	public Map<String, Object> trataResultRET(HashMap<String, Object> lines) throws Exception {        		
		Map<String, Object> dados = new HashMap<String, Object>();
        
        return trataPadrao(lines, dados);
	}
	
	public Map<String, Object> trataResultDIF(HashMap<String, Object> lines) throws Exception {        		
		Map<String, Object> dados = new HashMap<String, Object>();
        
        // DIF is the only result type that also stores histogram images.
        dados = trataPadrao(lines, dados);
        dados = trataPadraoHistogramas(lines, dados);
        dados = trataPadrao(lines, dados);
        
        return dados;
	}
	
	
	public Map<String, Object> trataResultCBC(HashMap<String, Object> lines) throws Exception {        		
		Map<String, Object> dados = new HashMap<String, Object>();
        
        return trataPadrao(lines, dados);
	}
	
    /**
     * Each result name reads one fixed line key. A missing key gives null, and parseValor's catch
     * turns that into "", so every name is present in dados. Platelets keep their decimal point;
     * the other values get a comma, so '5' = "88.2" becomes vcm "88,2".
     */
    public Map<String, Object> trataPadrao(HashMap<String, Object> lines, Map<String, Object> dados) throws Exception {

            dados.put("leucocitos",                    parseValor(lines.get(String.valueOf('!'))));
            dados.put("linfocitos_tipicos_contagem",   parseValor(lines.get(String.valueOf('"'))));
            dados.put("linfocitos_tipicos_percentual", parseValor(lines.get(String.valueOf('#'))));
            dados.put("monocitos_contagem",            parseValor(lines.get(String.valueOf('$'))));
            dados.put("monocitos_percentual",          parseValor(lines.get(String.valueOf('%'))));
            dados.put("segmentados_contagem",          parseValor(lines.get(String.valueOf('('))));
            dados.put("segmentados_percentual",        parseValor(lines.get(String.valueOf(')'))));
            dados.put("basofilos_contagem",            parseValor(lines.get(String.valueOf(','))));
            dados.put("basofilos_percentual",          parseValor(lines.get(String.valueOf('-'))));
            dados.put("linfocitos_atipicos_contagem",  parseValor(lines.get(String.valueOf('.'))));
            dados.put("linfocitos_atipicos_percentual",parseValor(lines.get(String.valueOf('/'))));
            dados.put("reticulocitos_contagem",        parseValor(lines.get(String.valueOf('0'))));
            dados.put("reticulocitos_percentual",      parseValor(lines.get(String.valueOf('1'))));
            dados.put("hemacias",                      parseValor(lines.get(String.valueOf('2'))));
            dados.put("hgb",                           parseValor(lines.get(String.valueOf('3'))));
            dados.put("hct",                           parseValor(lines.get(String.valueOf('4'))));
            dados.put("vcm",                           parseValor(lines.get(String.valueOf('5'))));
            dados.put("hcm",                           parseValor(lines.get(String.valueOf('6'))));
            dados.put("chcm",                          parseValor(lines.get(String.valueOf('7'))));
            dados.put("rdw",                           parseValor(lines.get(String.valueOf('8'))));
            dados.put("plaquetas",                     parseValor(lines.get(String.valueOf('@')), false));
            dados.put("vpm",                           parseValor(lines.get(String.valueOf('A'))));
            dados.put("pct",                           parseValor(lines.get(String.valueOf('B'))));
            dados.put("pdw",                           parseValor(lines.get(String.valueOf('C'))));
            dados.put("eosinofilos_percentual",        parseValor(lines.get(String.valueOf('+'))));
            dados.put("eosinofilos_contagem",          parseValor(lines.get(String.valueOf('*'))));
        
            return dados;
    }
	
	/**
	 * Same mapping as trataPadrao for the shared keys, but the granulocyte count and percentage
	 * come from '&' and '\''. The segmented, basophil, atypical lymphocyte, reticulocyte and
	 * eosinophil lines are not read, and pct gets a leading zero.
	 */
	private Map<String, Object> trataLMG(HashMap<String, Object> lines, Map<String, Object> dados) throws Exception {
	    
            dados.put("leucocitos",                    parseValor(lines.get(String.valueOf('!'))));
            dados.put("linfocitos_tipicos_contagem",   parseValor(lines.get(String.valueOf('"'))));
            dados.put("linfocitos_tipicos_percentual", parseValor(lines.get(String.valueOf('#'))));
            dados.put("monocitos_contagem",            parseValor(lines.get(String.valueOf('$'))));
            dados.put("monocitos_percentual",          parseValor(lines.get(String.valueOf('%'))));
            dados.put("granulocitos_contagem",         parseValor(lines.get(String.valueOf('&'))));
            dados.put("granulocitos_percentual",       parseValor(lines.get(String.valueOf('\''))));
            dados.put("hemacias",                      parseValor(lines.get(String.valueOf('2'))));
            dados.put("hgb",                           parseValor(lines.get(String.valueOf('3'))));
            dados.put("hct",                           parseValor(lines.get(String.valueOf('4'))));
            dados.put("vcm",                           parseValor(lines.get(String.valueOf('5'))));
            dados.put("hcm",                           parseValor(lines.get(String.valueOf('6'))));
            dados.put("chcm",                          parseValor(lines.get(String.valueOf('7'))));
            dados.put("rdw",                           parseValor(lines.get(String.valueOf('8'))));
            dados.put("plaquetas",                     parseValor(lines.get(String.valueOf('@')), false));
            dados.put("vpm",                           parseValor(lines.get(String.valueOf('A'))));
            
            // A missing 'B' line gives "", which parseValor leaves as "".
            String pct = lines.containsKey(String.valueOf('B'))? lines.get(String.valueOf('B')).toString().trim() : "";
            // ".21" becomes "0.21" here and then "0,21" in parseValor.
            if (pct.startsWith(".")) {
                pct = String.format("%s%s", "0", pct);
            }
            
            dados.put("pct",                           parseValor(pct));
            dados.put("pdw",                           parseValor(lines.get(String.valueOf('C'))));
        
            return dados;
    }
	
    /**
     * Lines W, X, Y and Z hold histogram channels. Only the keys that are present are written,
     * each as Base64 text from parseImagem, or as "" when the channel string does not have 128
     * characters.
     */
    private Map<String, Object> trataPadraoHistogramas(HashMap<String, Object> lines, Map<String, Object> dados) throws Exception {
        Object l;
        l = lines.get(String.valueOf('W'));
        if (l != null) {
            dados.put("pentra_histograma_wbc", parseImagem((String) l));
        }
        l = lines.get(String.valueOf('X'));
        if (l != null) {
            dados.put("pentra_histograma_rbc", parseImagem((String) l));
        }
        l = lines.get(String.valueOf('Y'));
        if (l != null) {
            dados.put("pentra_histograma_plt", parseImagem((String) l));
        }
        l = lines.get(String.valueOf('Z'));
        if (l != null) {
            dados.put("pentra_histograma_bas", parseImagem((String) l));
        }
        
        return dados;
    }
    
    private Object parseValor(Object valor) {
        return parseValor(valor, true);
    }
    
    /**
     * Trims the value and, when asked, turns the first '.' into ','. It then removes at most one
     * letter from each pair L/l, H/h, S/s, A/a, B/b and R/r, and only when that letter is not at
     * index 0. "7.52H" becomes "7,52H" and then "7,52", while "H" alone stays. Any exception,
     * including a null input, yields "".
     */
    protected Object parseValor(Object valor, boolean removerPonto) {
		try {
		    String s = valor.toString().trim();
		    if (removerPonto) {
		        s = s.replaceFirst("\\.", ",");
		    }
			StringBuilder vlr = new StringBuilder(s);
			int pos = -1;
			if((pos = vlr.indexOf("l"))>0 || (pos = vlr.indexOf("L"))>0)
				vlr = vlr.deleteCharAt(pos);
			
			pos = -1;
			if((pos = vlr.indexOf("H"))>0 || (pos = vlr.indexOf("h"))>0)
				vlr = vlr.deleteCharAt(pos);

			pos = -1;
			if((pos = vlr.indexOf("S"))>0 || (pos = vlr.indexOf("s"))>0)
				vlr = vlr.deleteCharAt(pos);
			
			pos = -1;
			if((pos = vlr.indexOf("A"))>0 || (pos = vlr.indexOf("a"))>0)
				vlr = vlr.deleteCharAt(pos);
			
			pos = -1;
			if((pos = vlr.indexOf("B"))>0 || (pos = vlr.indexOf("b"))>0)
				vlr = vlr.deleteCharAt(pos);
			
			pos = -1;
			if((pos = vlr.indexOf("R"))>0 || (pos = vlr.indexOf("r"))>0)
				vlr = vlr.deleteCharAt(pos);
			
			return vlr.toString().trim();
		} catch(Exception e) {
			return "";
		}
	}
  
    /**
     * Upper-cases the letters A to G read from the first character: "b12" gives "B". Null, empty
     * or any other first character gives null.
     */
    public static String getRecordTypeIdentifier(String record){
        if(record == null || record.equals(""))return null;
        
        char record_type = record.charAt(0);

        switch(record_type) {
            case 'A': return "A";
            case 'B': return "B";
            case 'C': return "C";
            case 'D': return "D";    
            case 'E': return "E";
            case 'F': return "F";
            case 'G': return "G";
            case 'a': return "A";
            case 'b': return "B";
            case 'c': return "C";
            case 'd': return "D";
            case 'e': return "E";
            case 'f': return "F";
            case 'g': return "G";
            
            default: return null;
        }
    }
    
    
  
    /**
     * Hook for characters that fit no state; it ignores them here, and subclasses can override it.
     */
    protected void caracterNaoEsperado() throws Exception {
        // Nao faz nada
    }

    /**
     * A NAK only acts during TX; in RX or idle it goes to caracterNaoEsperado.
     */
    protected void tratarNegativeAck() throws Exception {
        if(isTX()) {
            verificarNegacao();
            return;
        } else if(!isRX()){
            caracterNaoEsperado();
            return;
        }
        caracterNaoEsperado();
    }
    
    /**
     * During TX, an ACK ends the send when the read marker is already on the last frame and sends
     * the next frame otherwise. Outside TX the ACK goes to caracterNaoEsperado.
     */
    protected void tratarAcknowledge() throws Exception {
        if(isTX()) {
            if(!tx_list.isEmpty() && tx_list.getUltimoLido() == tx_list.size()-1)
                encerrarTransmissao();
            else 
                enviarProximoFrame();
            
            return;
        }  else if(!isRX()){
            caracterNaoEsperado();
            return;
        }
        caracterNaoEsperado();
    }
    
    /**
     * An ENQ during TX switches toward receiving without an ACK. In RX or idle it runs
     * prepararParaReceber, so a repeated ENQ in RX clears rx_list and the input again and answers
     * with another ACK.
     */
    protected void tratarEnquiry() throws Exception {
        if(isTX()) {
            abortarParaReceber();
            return;
        } else if(!isRX()) {
            prepararParaReceber();
            return;
        }
        prepararParaReceber();
    }
    
    protected void tratarEndOfTX() throws Exception { 
        // Se estiver transmitindo encerra a transmissão ou envia o proximo frame
        if(isTX()) {
            if(tx_list.getUltimoLido() == tx_list.size()-1)
                encerrarTransmissao();
            else 
                enviarProximoFrame();
        } else {//Encerrar recepcao
            // Any EOT outside TX ends reception, which also clears the request fields.
            encerrarRecepcao();
        }
    }
    
    /**
     * SOH is answered with ENQ (0x05).
     */
    protected void tratarSOH() throws Exception {
        getPortaCOM().write(String.valueOf((char)0x05));
    }
    
    /**
     * Only TX timeouts act here: abortarTransmissao sets a pause with TIME_TX_ABORTADO, and
     * setIdle is called right after it. Timeouts in other states do nothing in this method.
     */
    public void fcTimedOut(EventObject e) throws Exception{
        if(isTX()) {
            abortarTransmissao();
            setIdle();
        }
    }
       
    
    protected void verificarNegacao() throws Exception {
        if(isTX()) {
            // A read marker of 0 or more means a frame has been written, so that frame is resent;
            // before any frame the send is aborted.
            if(tx_list.getUltimoLido() >= 0) retransmitirRecusado();
            else abortarTransmissao();
        } else if(isRX())
            caracterNaoEsperado();
    }
    
    /**
     * Ends reception by clearing the request data and pending input, then goes idle.
     */
    protected void encerrarRecepcao() {
        limpaDadosRequisicao();
        getPortaCOM().clearInputString();
        setIdle();
    }
    
    protected void retransmitirRecusado() throws Exception {
        // Past MAX_TENTATIVAS the send is aborted through abortarTransmissao, and the tube is not
        // recorded as sent.
        if(tx_counter >= MAX_TENTATIVAS) {
            abortarTransmissao(); return;
        }
        
        // Resends the frame at the read marker, which is the one last written, without moving the
        // marker. With MAX_TENTATIVAS 6 and the counter reset to 0 after the first write, NAKs one
        // to six each resend and raise it to 1 through 6, and the seventh NAK aborts.
        int next = tx_list.getUltimoLido();
        
        if(next<tx_list.size()){
            setTX(TIME_TX);
            getPortaCOM().write(tx_list.get(next));
        }
        
        tx_counter++;
    }
    
    /**
     * Clears the request data first, so a later encerrarTransmissao returns at its guard, then
     * sets the pause, writes EOT (0x04) and shows a timeout message. The same message appears when
     * the abort comes from the NAK limit.
     */
    protected void abortarTransmissao() throws Exception {
        limpaDadosRequisicao();
        setPausa(TIME_TX_ABORTADO);
        getPortaCOM().write(String.valueOf((char)0x04));
        fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
    }

    /**
     * Reenvia exames com os dados informados
     */ 
	public String reenviarExames(String req_codigo, String rec_codigo, String pac_sexo, String pac_idade, String pac_nome, String hora,
 			String data, String fil_codigo, String int_codigo, ArrayList<ExameMaterial> exames, String acao, String rackposition, String prioridade) {
		
		// The first ExameMaterial supplies the material, and every exam code is sent. An empty list
		// throws here, outside enviarRequisicao's catch.
		String codigos = StringUtil.implode(ExamesUtil.removerCodigoMaterial(exames.toArray(new ExameMaterial[0])), " ");
		// enviarRequisicao takes its arguments in a different order from this method, starting
		// with name, sex, age, date and time.
		return enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackposition, prioridade, fil_codigo, int_codigo, req_codigo, 
				exames.get(0).getCodigoMaterial(), rec_codigo, codigos,acao);
	}
	
	/**
	 * Draws the channel graph, resizes it if configured, converts it through a Toolkit image into
	 * bytes with ImagemUtils and encodes them as Base64. Returns "" when no image can be drawn.
	 */
	protected String parseImagem(String message) {
        BufferedImage b = criarImagem(message);
        
        if (b == null) {
            return "";
        }
        
        // Both values are parsed whenever either one differs from "128", so setting only the width
        // still resizes, with the height at 128.
        if (!alturaGrafico.equals("128") || !larguraGrafico.equals("128")) {
            b = redimensionaImagem(b, Integer.parseInt(larguraGrafico), Integer.parseInt(alturaGrafico));
        }
        
        Image i = Toolkit.getDefaultToolkit().createImage(b.getSource());
        
        return new Base64().encodeAsString(ImagemUtils.imageToByte(i));
    }
	
	protected BufferedImage criarImagem(String channels) {
		// Exactly 128 channels are required, otherwise there is no image. Each x uses c[x], so
		// every channel is drawn, one per pixel. A channel with code 100
		// lands at y = 128 - 100 + 30 = 58; codes below 30 fall below the 128-pixel canvas.
		if (!Funcoes.textoVazio(channels) && channels.length() == 128) {
			BufferedImage b = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
			Graphics g = b.createGraphics();
			
			char[] c = channels.toCharArray();
			
			g.setColor(Color.WHITE);
			// The fill is 133 rows high on a 128-row canvas; drawing outside the image is clipped.
			g.fillRect(0, 0, 128, 133);
			
			g.setColor(Color.BLACK);
			
			// The line starts at (0,128), just below the last pixel row, and each segment ends at
			// x2+1, so the last point sits at x = 128, one column past the right edge.
			int x1 = 0;
			int y1 = 128;
			
			for (int x2 = 0; x2 < 128; x2++) {
				int y2 = 128 - c[x2] + 30;
				g.drawLine(x1, y1, x2+1, y2);
				x1 = x2+1;
				y1 = y2;
			}
			
			return b;
		}
		
		return null;
	}
	
	/**
	 * Scales by drawing the source into a new RGB image of the target size and disposes the
	 * Graphics afterwards.
	 */
	private BufferedImage redimensionaImagem(Image originalImage, int scaledWidth, int scaledHeight) {
        BufferedImage scaledBI = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaledBI.createGraphics();
        g.drawImage(originalImage, 0, 0, scaledWidth, scaledHeight, null);
        g.dispose();
        return scaledBI;
    }
	
	@SuppressWarnings("unused")
    private BufferedImage createImageMatrix(String matrix) {
        if (!Funcoes.textoVazio(matrix) && matrix.trim().length() == 4096) {
            BufferedImage b = new BufferedImage(16, 128, BufferedImage.TYPE_INT_RGB);
            Graphics g = b.createGraphics();

            char[] c = matrix.toCharArray();
            
            int x = 0;
            int y = 0;
            int j = 0;
            for (j = 0; j < 4096; j+=2) {
                char c1 = c[j];
                char c2 = c[j+1];
                
                // Cada par de caracteres hexadecimais define a cor do ponto
                String s = ""+c1+c2;
                int soma = Integer.parseInt(s, 16);
                Color l = new Color(soma, false);
                
                g.setColor(l);
                
                g.drawRect(x, y, 1, 1);
                
                x++;
                
                if (j % 32 == 0) {
                    x = 0;
                    y++;
                }
            }
            
            return b;
        }
        
        return null;
    }
    
    @SuppressWarnings("unused")
    private String decimalToBinary(int decimal) {
        String bin = "";
        
        while ((decimal / 2) >= 1) {
            bin = (decimal % 2) + bin;
            decimal /= 2;
        }
        
        bin = decimal + bin;
        
        return bin;
    }
    
    @SuppressWarnings("unused")
    private int binaryToDecimal(String binary) {
        int decimal = 0;
        
        for (int i = 0; i < binary.length(); i++) {
            decimal = decimal << 1;
            if (binary.charAt(i) == '1') {
                decimal++;
            }
        }

        return decimal;
    }
    
    /**
     * Queues one received block for background parsing and makes sure a thread is draining the
     * queue.
     */
    protected void addListaRecebimento(String message) {
        threadRecebimento.addListaRecebimento(message);
        restartThreadRecebimento();
    }
    
    /**
     * A Thread can be started only once. A running thread keeps draining its queue; a finished or
     * never-started one, or one that already found its queue empty, is replaced by a new thread
     * that takes over its queued messages.
     */
    protected void restartThreadRecebimento() {
        // run sets encerrada while holding the queue lock, so a message added after the thread has
        // seen an empty queue is noticed here through isEncerrada and carried over to the new
        // thread.
        if (threadRecebimento != null && !threadRecebimento.isInterrupted() && threadRecebimento.isAlive() && !threadRecebimento.isEncerrada()) {
            return;
        }
        
        if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
            ArrayList<String> lista = threadRecebimento.getListaRecebimento();
            

            threadRecebimento = new ThreadRecebimento();
            threadRecebimento.addListaRecebimentos(lista);
        }
        
        threadRecebimento.start();
    }
    
    /**
     * Holds a FIFO of received blocks guarded by the list's own lock. run takes the head while
     * holding the lock, parses it outside the lock and stops when the queue is empty, marking
     * itself finished.
     */
    class ThreadRecebimento extends Thread {
        private ArrayList<String> listaRecebimento = new ArrayList<String>();
        private boolean encerrada = false;
        
        /**
         * Returns the live list rather than a copy; restartThreadRecebimento hands it to the
         * replacement, whose addListaRecebimentos adds the elements to a list of its own.
         */
        public ArrayList<String> getListaRecebimento() {
            return listaRecebimento;
        }
        
        private boolean isEncerrada() {
            synchronized (listaRecebimento) {
                return encerrada;
            }
        }
        
        public void addListaRecebimento(String message) {
            synchronized (listaRecebimento) {
                listaRecebimento.add(message);
            }
        }
        
        public void addListaRecebimentos(ArrayList<String> messages) {
            synchronized (listaRecebimento) {
                listaRecebimento.addAll(messages);
            }
        }
        
        public void run() {
            try {
                while (true) {
                    String message;
                    synchronized (listaRecebimento) {
                        if (listaRecebimento.isEmpty()) {
                            encerrada = true;
                            break;
                        }
                        message = listaRecebimento.remove(0);
                    }
                    // parse runs on this background thread, while the handshake handlers run on
                    // the event dispatch thread, and both touch the same listener state. Any
                    // non-null result, error texts included, is shown with type 0.
                    String resultado = parse(message);

                    if (resultado != null) {
                        fireMensagemEnviada(resultado, 0, 10000);
                    }
                    // Waits 450 ms between blocks. An interrupt during the sleep ends run without
                    // setting encerrada; the thread is then no longer alive, so
                    // restartThreadRecebimento replaces it.
                    sleep(450);
                }
            } catch(InterruptedException e) {
                e.printStackTrace();
            } 
        }
    }
    
}
