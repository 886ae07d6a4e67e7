/*
 * Parses a block of particle counts. After the common header, a two-digit pair count sits at
 * indices 48-49, followed by that many 12-character pairs, each parsed into a Particle and stored
 * by its code. CommentBlock2 uses this parsing unchanged.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages;

import evtevex.util.Funcoes;

import java.util.HashMap;

public class ParticleNumberBlock extends BlocoComum {
    private static final int SIZE = 8;
    private Integer numberOfPairs;
    private HashMap<String, Particle> pairs;

    public ParticleNumberBlock(String message) throws Exception {
        super(message);
        pairs = new HashMap<>();
        int pos = BlocoComum.SIZE;
        String pair;

        {
            int inicio = pos;
            pos += 2;
            pair = message.substring(inicio, pos);
            // A count that is not numeric, such as "A1", throws before any pair is read.
            if (!Funcoes.isNumeric(pair))
                throw new Exception(String.format("Bloco com o Number of pair inválido valor recebido %s o valor recebido deve ser numérico!", pair));
            numberOfPairs = Integer.parseInt(pair);
        }

        if (validaMensagem(message, pos, numberOfPairs)) {
            for (int i = 0; i < numberOfPairs; i++) {
                Particle particle = new Particle(message, pos, SIZE);
                // A pair whose code repeats an earlier one replaces it in the map.
                pairs.put(particle.getCode(), particle);
                // The step is the size argument plus the code length. This equals the 12
                // characters per pair used in the length check only when codes are 4 characters
                // long.
                pos += SIZE + particle.getCode().length();
            }
        } else {
            throw new Exception("Mensagem com tamanho inválido para extrair os ParticleNumberBlock1");
        }
    }

    public HashMap<String, Particle> getPairs() {
        return pairs;
    }

    public void setPairs(HashMap<String, Particle> pairs) {
        this.pairs = pairs;
    }

    private boolean validaMensagem(String message, int pos, Integer numberOfPairs) {
        // The last character (the ETX) is excluded here before comparing with 12 characters per
        // pair.
        String msg = message.substring(pos, message.length() - 1);
        // With 3 pairs, the whole message must be 87 characters: 50 before the pairs, 36 for the
        // pairs and 1 final character.
        return (msg.length() == numberOfPairs * 12);
    }
}
