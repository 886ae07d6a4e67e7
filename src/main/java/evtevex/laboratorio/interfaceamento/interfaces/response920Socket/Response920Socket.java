/*
 * Socket variant of Response 920 with only a constructor; getName reports "Response 920" without
 * the socket suffix.
 */
package evtevex.laboratorio.interfaceamento.interfaces.response920Socket;

import evtevex.laboratorio.interfaceamento.interfaces.response920.Response920;

import javax.swing.JFrame;

public class Response920Socket extends Response920{
    
    public Response920Socket(final JFrame parent){
        super(parent);
    }
    
    @Override
    public String getName() {
        return "Response 920";
    }
    
}
