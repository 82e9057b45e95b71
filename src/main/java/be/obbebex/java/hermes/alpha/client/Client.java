package be.obbebex.java.hermes.alpha.client;

public class Client {
    public static void main(String[] args) {

    }
}
