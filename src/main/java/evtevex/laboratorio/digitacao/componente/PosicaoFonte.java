/*
 * Holds a font together with two integer positions, for components that need to find a font by its
 * position in the text. Equality and hash code use only the font and posicaoString, so two
 * instances that differ only in posicaoFM count as the same key.
 */
package evtevex.laboratorio.digitacao.componente;

import java.awt.Font;
import java.util.Objects;

/**
 *
 *
 * cria coordenadas pra fonte usada no componente e fácil acesso
 */
public class PosicaoFonte {

    private int posicaoString;

    private int posicaoFM;

    private Font fonte;

    public PosicaoFonte(int posicaoString, int posicaoFM, Font fonte) {
        this.posicaoString = posicaoString;
        this.posicaoFM = posicaoFM;
        this.fonte = fonte;
    }

    public int getPosicaoString() {
        return posicaoString;
    }

    public void setPosicaoString(int posicaoString) {
        this.posicaoString = posicaoString;
    }

    public int getPosicaoFM() {
        return posicaoFM;
    }

    public void setPosicaoFM(int posicaoFM) {
        this.posicaoFM = posicaoFM;
    }

    public Font getFonte() {
        return fonte;
    }

    public void setFonte(Font fonte) {
        this.fonte = fonte;
    }

    /**
     * Must stay consistent with equals. Changing fonte or posicaoString while the object is used
     * as a hash key makes it unreachable under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(fonte, posicaoString);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PosicaoFonte other = (PosicaoFonte) obj;
        return Objects.equals(this.fonte, other.fonte) && this.posicaoString == other.posicaoString;
    }

    @Override
    public String toString() {
        return "pos String " + posicaoString + " pos FM " + posicaoFM;
    }

}
