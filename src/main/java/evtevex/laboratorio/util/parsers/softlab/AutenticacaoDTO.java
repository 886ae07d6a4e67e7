package evtevex.laboratorio.util.parsers.softlab;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Corpo da chamada de autenticação do SoftLab: login e senha do laboratório.
 */
public class AutenticacaoDTO {

    private String login;
    private String senha;

    public AutenticacaoDTO() {
    }

    public AutenticacaoDTO(String login, String senha) {
        this.login = login;
        this.senha = senha;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    /**
     * Monta o JSON enviado na autenticação. Devolve texto vazio se a serialização falhar.
     */
    public static String fromJson(String login, String senha) {
        try {
            return new ObjectMapper().writeValueAsString(new AutenticacaoDTO(login, senha));
        } catch (JsonProcessingException e) {
            return "";
        }
    }
}
