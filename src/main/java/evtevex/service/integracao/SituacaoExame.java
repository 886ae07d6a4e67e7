/*
 * Three exam statuses, each holding a one-letter code and a display label, with static helpers
 * that convert between the constant, the letter and the label.
 */
package evtevex.service.integracao;

public enum SituacaoExame {
    CONFERIDO("C"),
    IMPRESSO("I"),
    ENTREGUE("E");
    
    String situacaoExame;

    SituacaoExame(String situacao) {
        this.situacaoExame = situacao;
    }
    
    /**
     * Returns the same letter that the constructor stores. A null argument makes the switch throw
     * NullPointerException.
     */
    public static String getSituacaoExame(SituacaoExame situacaoExame) {
        switch(situacaoExame) {
            case CONFERIDO :
                return "C";
            case IMPRESSO :
                return "I";
            case ENTREGUE :
                return "E";
        }
        return "";
    }

    public static String getDescricao(SituacaoExame situacaoExame) {
        switch(situacaoExame) {
            case CONFERIDO :
                return "Conferido";
            case IMPRESSO :
                return "Impresso";
            case ENTREGUE :
                return "Entregue";
        }
        return "";
    }

    /**
     * Matches only the exact labels from getDescricao, case-sensitively; "conferido", for example,
     * returns null. A null argument throws NullPointerException.
     */
    public static SituacaoExame getEnum(String situacaoExame) {
        switch(situacaoExame) {
            case "Conferido" :
                return SituacaoExame.CONFERIDO;
            case "Impresso" :
                return SituacaoExame.IMPRESSO;
            case "Entregue" :
                return SituacaoExame.ENTREGUE;
        }
        return null;
    }

}
