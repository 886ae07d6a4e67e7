/*
 * Holds the string keys used in the messages ClienteWeb exchanges with the server. ID names the
 * message family, and each nested class lists the actions and field names used with that family.
 * ClienteWeb builds outgoing messages from these strings and matches replies against them with
 * mesmoID and mesmaAcao.
 */
package evtevex.servidor;

public class Const
{

	/**
	 * Message family identifiers, passed as the first argument of each Mensagem.
	 */
	public static final class ID
	{
		public static final String CONEXAO = "conexao";

		public static final String SERVIDOR = "servidor";

		public static final String USUARIO = "usuario";

		public static final String CHAT = "chat";

		public static final String AGENDAMENTO = "agendamento";
		
		public static final String DATA_HORA_SERVIDOR = "dataHoraServidor";
	}

	/**
	 * Actions and fields of the connection handshake and of close orders.
	 */
	public static final class CONEXAO
	{
		public static final String VALIDAR = "validar";

		public static final String REVALIDAR = "revalidar";

		public static final String DESCONECTAR = "desconectar";

		public static final String FECHAR = "fechar";

		public static final String VALIDADO = "validado";

		public static final String NEGADO = "negado";

		public static final String DUPLICADO = "duplicado";

		public static final String EXCEDIDO = "excedido";

		/**
		 * Also compared with the ORIGEM field of a FECHAR order, where it means the station was
		 * connected on another computer.
		 */
		public static final String NOME_ESTACAO = "nomeestacao";

		public static final String CHAVE = "chave";

		public static final String USUARIO = "usuario";

		public static final String ONLINE = "online";

		// utilizado junto com o fechar da conexão para identificar a origem
		public static final String ORIGEM = "origem";

		/**
		 * ORIGEM value of a close requested by the administrator.
		 */
		public static final String ADMINISTRADOR = "administrador";

		public static final String VERSAO_EVTEVEX = "versaojalis";

		public static final String VERSAO_JAVA = "versaojava";

		public static final String DESCRICAO_ESTACAO = "descricaoestacao";
		
		public static final String OID = "oid";
		
		public static final String CODIGO_ESTACAO = "codigoestacao";

	}

	/**
	 * Server actions; BLOQUEAR and LIBERAR are matched against the message ID in leuMensagem.
	 */
	public static final class SERVIDOR
	{

		public static final String ATUALIZAR = "atualizar";

		public static final String ESTACOES = "estacoes";

		public static final String USUARIOS = "usuarios";

		public static final String INFORMACOES = "informacoes";

		public static final String ONLINE = "online";

		public static final String BLOQUEAR = "bloquear";

		public static final String LIBERAR = "liberar";

		public static final String CHAT = "chat";
		
		public static final String NOTIFICAR_ATUALIZACAO_EVTEVEX = "notificarAtualizacaoEvtevex";
	}

	/**
	 * User actions; ESTACOES is both the request sent after login and the reply that lists the
	 * stations.
	 */
	public static final class USUARIO
	{
		public static final String USUARIO = "usuario";

		public static final String LOGIN = "login";

		public static final String LOGOUT = "logout";

		public static final String OFFLINE = "offline";

		public static final String ESTACOES = "estacoes";

		public static final String FILIAL = "filial";

		public static final String DATA = "data";
	}

	public static final class CHAT
	{

	}
	
	/**
	 * Appointment actions and fields; only ACAO_QUANTIDADE is answered, with a QUANTIDADE value.
	 */
	public static final class AGENDAMENTO
	{

		public static final String ESTACAO = "estacao";
		
		public static final String SALA_ATENDIMENTO = "sala";

		public static final String DATA_HORA_AGENDAMENTO = "datahora";
		
		public static final String QUANTIDADE = "quantidade";
		
		public static final String ACAO_QUANTIDADE= "acaoquantidade";
		
		public static final String ACAO_BLOQUEIA= "acaobloqueia";
		
		public static final String ACAO_LIBERA= "acaolibera";		
	}

	/**
	 * Server clock requests; VALOR carries the local value out and the server's value back.
	 */
	public static final class DATA_HORA_SERVIDOR
	{

		public static final String GET_DATA = "getData";
		
		public static final String GET_HORA = "getHora";
		
		public static final String GET_DATA_HORA = "getDataHora";

		public static final String VALOR = "valor";
		
	}	
	
	
}
