/*
 * Holds the CampoDTO placeholder-and-value pairs of the template header; the list starts empty,
 * and setCampos replaces it with the given reference.
 */
package evtevex.laboratorio.cadastro.configurador.whatsapp.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields of the template header.
 */
public class HeaderDTO {
    private List<CampoDTO> campos = new ArrayList<>();

    public List<CampoDTO> getCampos() {
        return this.campos;
    }

    public void setCampos(final List<CampoDTO> campos) {
        this.campos = campos;
    }
}
