/*
 * Holds a message template as header, body, footer and buttons parts and converts it to and from
 * JSON with Jackson. toString serializes the whole object through its getters, and parse builds
 * one from a JSON string. Both create a fresh ObjectMapper on each call.
 */
package evtevex.laboratorio.cadastro.configurador.whatsapp.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.util.Funcoes;

import java.io.IOException;

public class TemplateDTO {
    private HeaderDTO header;
    private BodyDTO body;
    private FooterDTO footer;
    private ButtonsDTO buttons;

    public HeaderDTO getHeader() {
        return this.header;
    }

    public void setHeader(final HeaderDTO header) {
        this.header = header;
    }

    public BodyDTO getBody() {
        return this.body;
    }

    public void setBody(final BodyDTO body) {
        this.body = body;
    }

    public FooterDTO getFooter() {
        return this.footer;
    }

    public void setFooter(final FooterDTO footer) {
        this.footer = footer;
    }

    public ButtonsDTO getButtons() {
        return this.buttons;
    }

    public void setButtons(final ButtonsDTO buttons) {
        this.buttons = buttons;
    }

    @Override
    public String toString() {
        // Serializes through the getters. On a JsonProcessingException the stack trace is printed
        // and the empty string is returned instead.
        final ObjectMapper mapper = new ObjectMapper();
        String templateJson = "";
        try {
            templateJson = mapper.writeValueAsString(this);
        } catch (final JsonProcessingException e) {
            e.printStackTrace();
        }
        return templateJson;
    }

    /**
     * Returns null when Funcoes.textoVazio reports the text as empty or when Jackson cannot read
     * it, so callers must check for null.
     */
    public static TemplateDTO parse(final String json) {
        TemplateDTO dto = null;
        if (!Funcoes.textoVazio(json)) {
            final ObjectMapper mapper = new ObjectMapper();
            try {
                dto = mapper.readValue(json, TemplateDTO.class);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return dto;
    }
}
