package evtevex.laboratorio.interfaceamento.padroes.hl7.message;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsh;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MessageParser {

    // Caracteres de controle do envelope da mensagem
    private static final char VT = '\u000b';
    private static final char FS = '\u001c';
    private static final char CR = '\r';

    public Factory messageFactory = new Factory();

    public MessageSegmentParser messageSegmentParser = new MessageSegmentParser();

    /**
     * Valida o padrão da mensagem: <VT>...<FS><CR>
     *
     * @param text Mensagem
     * @return true se a mensagem estiver no padrão válido; false se a mensagem não estiver no padrão válido
     */
    public boolean checkMessage(String text) {
        if (text.charAt(0) == VT && text.charAt(text.length() - 2) == FS && text.charAt(text.length() - 1) == CR) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkMessageUritBh70p(String text) {
        if (text.charAt(0) == VT && text.charAt(text.length() - 1) == FS) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkMessageLabmax450I(String text) {
        if (text.charAt(0) == VT && text.charAt(text.length() - 2) == FS && text.charAt(text.length() - 1) == CR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Retorna a mensagem a partir de seu texto.
     *
     * @param text Texto
     * @return Mensagem
     * @throws ParseException
     */
    public Message textToMessage(String text) throws ParseException {
        if (!checkMessage(text)) {
            throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(CR))) {
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegment(textSegment);

            if (messageSegment != null) { //XXX Poder salvar os segmentos que não foram reconhecidos.
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    messageType = ((MessageSegmentMsh) messageSegment).getMessageType();
                }
            }
        }
        if (messageType != null) {
            Message message = messageFactory.createMessage(messageType);
            message.setMessageSegments(segments);
            return message;
        } else {
            return null;
        }
    }

    public Message textToMessageUritBh70p(String text) throws ParseException {
        if (!checkMessageUritBh70p(text)) {
            throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(AbstractInterfaceamento.LINE))) {
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegment(textSegment);

            if (messageSegment != null) { //XXX Poder salvar os segmentos que não foram reconhecidos.
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    messageType = ((MessageSegmentMsh) messageSegment).getMessageType();
                }
            }
        }
        if (messageType != null) {
            Message message = messageFactory.createMessage(messageType);
            message.setMessageSegments(segments);
            return message;
        } else {
            return null;
        }
    }

        public Message textToMessageHemabioIII(String text) throws ParseException {
        if (!checkMessage(text)) {
           throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList<MessageSegment>();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(CR))) {
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegmentHemabioIII(textSegment);

            if (messageSegment != null) {
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    messageType =  MessageType.getValueById(((MessageSegmentMsh)messageSegment).getProcessingId());
                }
            }
        }
        
        Message message = messageFactory.createMessage(messageType);
        message.setMessageSegments(segments);
        return message;
    }
    
    
    public Message textToMessageCA430(String text) throws ParseException {
        if (!checkMessage(text)) {
           throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList<MessageSegment>();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(CR))) {
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegmentCA430A(textSegment);

            if (messageSegment != null) {
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    messageType =  MessageType.getValueById(((MessageSegmentMsh)messageSegment).getProcessingId());
                }
            }
        }
        
        Message message = messageFactory.createMessage(messageType);
        message.setMessageSegments(segments);
        return message;
    }

   
    
    public Message textToMessageLabmax450I(String text) throws ParseException {
        if (!checkMessageLabmax450I(text)) {
            throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(CR))) {
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegment(textSegment);

            if (messageSegment != null) { //XXX Poder salvar os segmentos que não foram reconhecidos.
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    messageType = ((MessageSegmentMsh) messageSegment).getMessageType();
                }
            }
        }
        if (messageType != null) {
            Message message = messageFactory.createMessage(messageType);
            message.setMessageSegments(segments);
            return message;
        } else {
            return null;
        }
    }

    public Message textToMessageVidaCount510(String text) throws ParseException {
        if (!checkMessage(text)) {
           throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList<MessageSegment>();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(CR))) {
            System.out.println("1: "+textSegment);
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegment(textSegment);

            if (messageSegment != null) {
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    String type = ((MessageSegmentMsh)messageSegment).getProcessingId() ;
                    ((MessageSegmentMsh)messageSegment).getMessageType();
                    messageType =  MessageType.getValueById(type);
                }
            }
        }
        
        Message message = messageFactory.createMessage(messageType);
        message.setMessageSegments(segments);
        return message;
    }
    
    
    public Message textToMessageVidaCount3d(String text) throws ParseException {
        if (!checkMessage(text)) {
           throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList<MessageSegment>();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(CR))) {
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegment(textSegment);

            if (messageSegment != null) {
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    messageType =  MessageType.getValueById(((MessageSegmentMsh)messageSegment).getMessageType().getId());
                }
            }
        }
        
        Message message = messageFactory.createMessage(messageType);
        message.setMessageSegments(segments);
        return message;
    }
    
    public Message textToMessageVidas1200(String text) throws ParseException {
        if (!checkMessage(text)) {
           throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList<MessageSegment>();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(CR))) {
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegment(textSegment);

            if (messageSegment != null) {
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    String type = ((MessageSegmentMsh)messageSegment).getMessageType().getId() ;
                    ((MessageSegmentMsh)messageSegment).getMessageType();
                    messageType =  MessageType.getValueById(type);
                }
            }
        }
        
        Message message = messageFactory.createMessage(messageType);
        message.setMessageSegments(segments);
        return message;
    }
    
    public Message textToMessageVidas3800(String text) throws ParseException {
    if (!checkMessage(text)) {
       throw new ParseException("Mensagem fora do padr?o. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
    }
    text = text.substring(1, text.length() - 2);

    List<MessageSegment> segments = new ArrayList<MessageSegment>();
    MessageType messageType = null;
    for (String textSegment : text.split(String.valueOf(CR))) {
        MessageSegment messageSegment = messageSegmentParser.textToMessageSegment(textSegment);

        if (messageSegment != null) {
            segments.add(messageSegment);
            if (messageSegment.getType() == MessageSegmentType.MSH) {
                String type = ((MessageSegmentMsh)messageSegment).getMessageType().getId() ;
                ((MessageSegmentMsh)messageSegment).getMessageType();
                messageType =  MessageType.getValueById(type);
            }
        }
    }

    Message message = messageFactory.createMessage(messageType);
    message.setMessageSegments(segments);
    return message;
}
    public Message textToMessageGts1600(String text) throws ParseException {
        if (!checkMessage(text)) {
           throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList<MessageSegment>();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(CR))) {
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegment(textSegment);

            if (messageSegment != null) {
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    String type = ((MessageSegmentMsh)messageSegment).getMessageType().getId() ;
                    ((MessageSegmentMsh)messageSegment).getMessageType();
                    messageType =  MessageType.getValueById(type);
                }
            }
        }
        
        Message message = messageFactory.createMessage(messageType);
        message.setMessageSegments(segments);
        return message;
    }
    
    
    
    public Message textToMessageZybioExz6000(String text) throws ParseException {
        if (!checkMessage(text)) {
            throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList<MessageSegment>();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(CR))) {
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegmentZybioExz6000(textSegment);

            if (messageSegment != null) {
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    messageType = ((MessageSegmentMsh) messageSegment).getMessageType();
                }
            }
        }
        if (messageType != null) {
            Message message = messageFactory.createMessage(messageType);    
            message.setMessageSegments(segments);
            return message;
        } else {
            return null;
        }
    }

    /**
     * Escreve o texto da mensagem.
     *
     * @param message Mensagem
     * @param fieldSeparator Separador de campo do padrão HL7
     * @param text Destino do texto da mensagem
     */
    public final void messageToText(Message message, char fieldSeparator, StringBuilder text) {
        text.append(VT);
        for (MessageSegment messageSegment : message.getMessageSegments()) {
            messageSegmentParser.messageSegmentToText(messageSegment, fieldSeparator, text);
            text.append(CR);
        }
        text.append(FS).append(CR);
    }

    public final String messageToText(Message message, char fieldSeparator) {
        StringBuilder text = new StringBuilder();
        messageToText(message, fieldSeparator, text);
        return text.toString();
    }
    
    public final String messageToTextLabmax450i(Message message, char fieldSeparator) {
        StringBuilder text = new StringBuilder();
        messageToTextLabmax450i(message, fieldSeparator, text);
        return text.toString();
    }
    
    public final void messageToTextLabmax450i(Message message, char fieldSeparator, StringBuilder text) {
        text.append(VT);
        for (MessageSegment messageSegment : message.getMessageSegments()) {
            messageSegmentParser.messageSegmentToText(messageSegment, fieldSeparator, text);
            text.append(CR);
        }
        text.append(FS).append(CR);
    }
    

   

    public Message textToMessageVidacount860al(String text) throws ParseException {
        if (!checkMessage(text)) {
            throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(CR))) {
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegment(textSegment);

            if (messageSegment != null) { //XXX Poder salvar os segmentos que não foram reconhecidos.
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    String type = ((MessageSegmentMsh)messageSegment).getProcessingId() ;
                    ((MessageSegmentMsh)messageSegment).getMessageType();
                    messageType =  MessageType.getValueById(type);
                }
            }
        }
        Message message = messageFactory.createMessage(messageType);
        message.setMessageSegments(segments);
        return message;
    }

    public Message textToMessageHemabioIIIVet(String text) throws ParseException {
        if (!checkMessage(text)) {
            throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList<MessageSegment>();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(CR))) {
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegmentHemabioIIIVet(textSegment);

            if (messageSegment != null) {
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    messageType = MessageType.getValueById(((MessageSegmentMsh) messageSegment).getProcessingId());
                }
            }
        }

        Message message = messageFactory.createMessage(messageType);
        message.setMessageSegments(segments);
        return message;
    }

     public Message textToMessageKeyuKuF20(String text) throws ParseException {
        if (!checkMessage(text)) {
           throw new ParseException("Mensagem fora do padrão. O texto deve iniciar com <SB> e terminar com <EB><CR>", 0);
        }
        text = text.substring(1, text.length() - 2);

        List<MessageSegment> segments = new ArrayList<MessageSegment>();
        MessageType messageType = null;
        for (String textSegment : text.split(String.valueOf(CR))) {
            MessageSegment messageSegment = messageSegmentParser.textToMessageSegmentKeyuKuF20(textSegment);

            if (messageSegment != null) {
                segments.add(messageSegment);
                if (messageSegment.getType() == MessageSegmentType.MSH) {
                    String type = ((MessageSegmentMsh)messageSegment).getMessageType().getId() ;
                    ((MessageSegmentMsh)messageSegment).getMessageType();
                    messageType =  MessageType.getValueById(type);
                }
            }
        }
        
        Message message = messageFactory.createMessage(messageType);
        message.setMessageSegments(segments);
        return message;
    }
    
    

}
