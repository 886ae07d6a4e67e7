package evtevex.mensagens;

/**
 * Usuário da lista de contatos da tela de mensagens; a lista mostra o nome.
 */
class ObjetoContato {

    private String nome;
    private String login;

    public ObjetoContato(String nome, String login) {
        this.nome = nome;
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    @Override
    public String toString() {
        return nome;
    }
}
