/*
 * A comment block parsed exactly like a particle number block, with its entries read through
 * getPairs.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages;

public class CommentBlock2 extends ParticleNumberBlock {

    public CommentBlock2(String message) throws Exception {
        super(message);
    }
}
