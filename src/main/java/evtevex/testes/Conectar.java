package evtevex.testes;

import java.sql.Connection;

import javax.swing.JOptionPane;

class Conectar {
    
    /**
     * Returns null after showing an error dialog when the connection fails.
     */
    public static Connection conectar(){
        Connection connection = null;
        String caminhoBanco = carregaCaminhoBanco(Conectar.getArquivo());
        System.out.println(caminhoBanco);
        try{
            // Only the host part comes from the properties file; the database name is always
            // evtevex.
            connection = java.sql.DriverManager.getConnection("jdbc:postgresql://" + caminhoBanco + "/evtevex", System.getProperty("usuarioBanco", "thread"), System.getProperty("senhaBanco"));
            return connection;
        } catch (java.sql.SQLException e){
            JOptionPane.showMessageDialog(null, "Erro ao conectar ao banco de dados, mensagem retornada: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);        
        }
        return null;
    }
    
    private static String getArquivo(){
        // Reads .evtevex.properties in the user's home directory.
        return System.getProperty("user.home").toString() + "/.evtevex.properties";                
    }    
    
    /**
     * Busca a chave caminhoBanco no arquivo de configuracao
     * @param arquivo caminho do arquivo de propriedades
     * @return valor da chave, ou null se ausente ou em caso de erro
     */
    public static String carregaCaminhoBanco(String arquivo){
        java.io.FileInputStream in;
        String retorno = null;
        try {
            in = new java.io.FileInputStream(arquivo);
            java.util.Properties parametros = new java.util.Properties();
            parametros.load(in);
            in.close();
            retorno = (parametros.containsKey("caminhoBanco") ? parametros.getProperty("caminhoBanco") : null);
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(null, "Erro ao identificar o servidor do banco de dados", "Erro", JOptionPane.ERROR_MESSAGE);
            retorno = null;
        }
        return retorno;
    }    
    
}
