// Stand-in: servidor FTP das operadoras que recebem os laudos por arquivo (integração com operadoras, protocolos Data
// Health e Unimed Ibitinga: o enderecoFtp da configuração do convênio, na porta 21). Sobe nesta máquina o servidor FTP
// do Apache FtpServer (pacote org.apache.ftpserver:ftpserver-core), em 127.0.0.1, com um único usuário (o usuário e a
// senha da linha de comando; outro recebe 530), com permissão de escrita e a pasta dada como raiz: cada arquivo enviado
// fica gravado nela.
// Uso: java ... substitutos.ServidorFtp PORTA USUARIO SENHA PASTA   (porta 21 para o cliente, que não informa a porta)
package substitutos;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class ServidorFtp {

    public static void main(String[] args) throws Exception {
        File raiz = new File(args[3]).getCanonicalFile();
        raiz.mkdirs();
        ListenerFactory ouvinte = new ListenerFactory();
        ouvinte.setServerAddress("127.0.0.1");
        ouvinte.setPort(Integer.parseInt(args[0]));
        FtpServerFactory fabrica = new FtpServerFactory();
        fabrica.addListener("default", ouvinte.createListener());
        BaseUser usuario = new BaseUser();
        usuario.setName(args[1]);
        usuario.setPassword(args[2]);
        usuario.setHomeDirectory(raiz.getPath());
        usuario.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        fabrica.getUserManager().save(usuario);
        FtpServer servidor = fabrica.createServer();
        servidor.start();
        System.out.println("FTP em 127.0.0.1:" + args[0] + ", arquivos em " + raiz);
    }
}
