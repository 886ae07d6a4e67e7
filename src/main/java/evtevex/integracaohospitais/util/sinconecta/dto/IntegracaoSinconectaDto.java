/*
 * Holds the integration's connection settings as an immutable object: two link strings, login and
 * senha, and the user names kept for exam inclusion and exclusion. Values are gathered in the
 * nested Builder and copied once into final fields by build(). Nothing is validated or defaulted,
 * so any setting left unset is null.
 */
package evtevex.integracaohospitais.util.sinconecta.dto;

public class IntegracaoSinconectaDto {

    private final String linkConsulta;
    private final String linkEnvioResultados;
    private final String login;
    private final String senha;
    private final String usuarioExclusaoExames;

    private final String usuarioInclusaoExames;

    private IntegracaoSinconectaDto(Builder builder) {
        linkConsulta = builder.linkConsulta;
        linkEnvioResultados = builder.linkEnvioResultados;
        login = builder.login;
        senha = builder.senha;
        usuarioExclusaoExames = builder.usuarioExclusaoExames;
        usuarioInclusaoExames = builder.usuarioInclusaoExames;
    }

    public String getLinkConsulta() {
        return linkConsulta;
    }

    public String getLinkEnvioResultados() {
        return linkEnvioResultados;
    }

    public String getLogin() {
        return login;
    }

    /**
     * Returns senha exactly as it was given to the builder; nothing here encodes or masks it.
     */
    public String getSenha() {
        return senha;
    }

    public String getUsuarioExclusaoExames() {
        return usuarioExclusaoExames;
    }

    public String getUsuarioInclusaoExames() {
        return usuarioInclusaoExames;
    }

    /**
     * Setters overwrite without any check and return the same Builder for chaining. A field set
     * twice keeps its last value.
     */
    public static class Builder {

        private String linkConsulta;
        private String linkEnvioResultados;
        private String login;
        private String senha;
        private String usuarioExclusaoExames;

        private String usuarioInclusaoExames;

        public Builder linkConsulta(String linkConsulta) {
            this.linkConsulta = linkConsulta;
            return this;
        }

        public Builder linkEnvioResultados(String linkEnvioResultados) {
            this.linkEnvioResultados = linkEnvioResultados;
            return this;
        }

        public Builder login(String login) {
            this.login = login;
            return this;
        }

        public Builder senha(String senha) {
            this.senha = senha;
            return this;
        }

        public Builder usuarioExclusaoExames(String usuarioExclusaoExames) {
            this.usuarioExclusaoExames = usuarioExclusaoExames;
            return this;
        }

        public Builder usuarioInclusaoExames(String usuarioInclusaoExames) {
            this.usuarioInclusaoExames = usuarioInclusaoExames;
            return this;
        }

        /**
         * Each call makes a new object from the values the builder holds at that moment.
         */
        public IntegracaoSinconectaDto build() {
            return new IntegracaoSinconectaDto(this);
        }

    }

}
