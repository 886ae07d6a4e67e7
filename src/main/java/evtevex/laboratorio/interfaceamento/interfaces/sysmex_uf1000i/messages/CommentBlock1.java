/*
 * Parses a comment block. After the common header it reads a two-digit count at indices 48-49,
 * then that many 12-character entries, each parsed into a Particle and stored by its code. The
 * message length is checked against the count before any entry is read.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages;

import evtevex.util.Funcoes;

import java.util.HashMap;

public class CommentBlock1 extends BlocoComum {
    /**
     * Passed to Particle as its size argument. It hides BlocoComum.SIZE, which is why the header
     * offset below names the class.
     */
    private static final int SIZE = 4;
    private Integer commentsNumber;
    private HashMap<String, Particle> comments;

    public CommentBlock1(String message) throws Exception {
        super(message);
        comments = new HashMap<>();
        int pos = BlocoComum.SIZE;
        String numberOfComments;

        {
            int inicio = pos;
            pos += 2;
            numberOfComments = message.substring(inicio, pos);
            if (!Funcoes.isNumeric(numberOfComments))
                throw new Exception(String.format("Bloco com o comments number inválido valor recebido %s o valor recebido deve ser numérico!", numberOfComments));
            commentsNumber = Integer.parseInt(numberOfComments);
        }

        if (validaMensagem(message, pos, commentsNumber)) {
            for (int i = 0; i < commentsNumber; i++) {
                Particle particle = new Particle(message, pos, SIZE);
                // An entry whose code repeats an earlier one replaces it, so the map can hold
                // fewer than commentsNumber entries.
                comments.put(particle.getCode(), particle);
                pos += 12;
            }
        } else {
            throw new Exception("Mensagem com tamanho inválido para extrair os CommentBlock1");
        }
    }

    public HashMap<String, Particle> getComments() {
        return comments;
    }

    private boolean validaMensagem(String message, int pos, Integer numberOfComments) {
        String msg = message.substring(pos);
        // One trailing character is excluded from the count. With 2 comments, the text from index
        // 50 on must be 25 characters long.
        return (msg.length() - 1 == numberOfComments * 12);
    }
}
